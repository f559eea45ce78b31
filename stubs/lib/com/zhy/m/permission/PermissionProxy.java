// Stand-in for MPermissions (com.zhy:mpermission-api, not served by any registry): the interface
// that the checked-in <Class>$$PermissionProxy classes implement (the library's processor output).
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
