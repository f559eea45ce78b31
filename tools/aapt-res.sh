#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into <AAR folder>, then builds the app's resources with Debian's aapt: R.java for the app, discoverlib and every
# unpacked AAR that has resources, and the resources.ap_ that Robolectric reads.
# Usage: tools/aapt-res.sh <unpacked AAR folder> <R sources folder> <resources.ap_>
set -euo pipefail
aars=$1 gen=$2 apk=$3
args=() pkgs=com.zaldenix.discoverlib
for f in "$aars"/*.aar; do
  d="$aars/$(basename "$f" .aar)"
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
done
for d in "$aars"/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk" --extra-packages "$pkgs"
