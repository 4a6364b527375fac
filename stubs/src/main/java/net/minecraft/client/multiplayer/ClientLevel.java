// Stand-in for Minecraft's ClientLevel: a plain host for the mod, not the game.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The client's view of the integrated server's world, with its own clock. */
public class ClientLevel extends Level {
    private final ServerLevel world;
    private boolean tickDayTime = true;

    public ClientLevel(ServerLevel world) {
        super(true, world.dimension(), RandomSource.create(0));
        this.world = world;
    }

    /** The server's time packet. */
    public void setTime(long gameTime, long dayTime, boolean tickDayTime) {
        setGameTime(gameTime);
        setDayTime(dayTime);
        this.tickDayTime = tickDayTime;
    }

    public void tick() {
        gameTime++;
        if (tickDayTime) dayTime++;
    }

    /**
     * Reads blocks straight from the server's world, while the game's client level reads the
     * chunks synced to it.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return world.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return world.getBlockEntity(pos); }
    /**
     * Changes nothing and returns false, while the game's client level writes the block into its
     * loaded chunk.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return false; }
    @Override public List<? extends Player> players() { return world.players(); }
    @Override public List<Entity> getAllEntities() { return world.getAllEntities(); }
    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
