/*
 * Kinds of virtual environment, each carrying a display label that getName returns.
 */
package com.ellerel.license.pc.types;

public enum Virtual {
    NONE("Not virtual"),
    VIRTUAL_BOX("VirtualBox"),
    DOCKER("Docker container"),
    VMWARE("VMWare");
    private String machine;

    Virtual(String machine) {
        this.machine = machine;
    }
    public String getName() {
        return machine;
    }
}
