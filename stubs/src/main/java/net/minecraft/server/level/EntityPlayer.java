// Stand-in for the Paper 1.21 server: only what V3D calls. The server's internal player, under its own short
// names. The caller sets what a real client and the physics would: ground contact, wall contact and input.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Input;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;

public class EntityPlayer
{
	/** On the ground. */
	public boolean bb = true;
	private Input input = new Input(false, false, false, false, false, false, false);
	private boolean wallCollision = false;
	private final CraftPlayer bukkitEntity;

	public EntityPlayer(CraftPlayer bukkitEntity)
	{
		this.bukkitEntity = bukkitEntity;
	}

	/** The client's last input. */
	public Input af()
	{
		return input;
	}

	/** Touching a wall sideways. */
	public boolean aK()
	{
		return wallCollision;
	}

	public CraftPlayer getBukkitEntity()
	{
		return bukkitEntity;
	}

	public void setInput(Input input)
	{
		this.input = input;
	}

	public void setWallCollision(boolean wallCollision)
	{
		this.wallCollision = wallCollision;
	}
}
