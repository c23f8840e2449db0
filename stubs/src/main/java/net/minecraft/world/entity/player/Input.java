// Stand-in for the Paper 1.21 server: only what V3D calls. The client's keys in the server's
// own order: forward, back, left, right, jump, sneak, sprint.
package net.minecraft.world.entity.player;

public record Input(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g)
{
}
