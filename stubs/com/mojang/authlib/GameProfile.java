// Stand-in for authlib's GameProfile: the joining player's name.
package com.mojang.authlib;

public class GameProfile {
    private final String name;

    /**
     * Takes only a name, unlike authlib's GameProfile, whose constructor also takes a UUID.
     */
    public GameProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
