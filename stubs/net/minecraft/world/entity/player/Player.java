// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;

public class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>("player", MobCategory.MISC);
    private final GameProfile gameProfile;

    public Player(GameProfile gameProfile) {
        super(TYPE, gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** Shows a message to this player: in chat, or on the action bar when overlay is set. */
    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }
}
