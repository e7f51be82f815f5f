// Stand-in for the ironSource mediation SDK (not served here): a rewarded placement, known by name.
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Placement{name=" + name + "}";
    }
}
