// Stand-in for the Paper 1.21 server: only what V3D calls. Its methods change the location and return it.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location
{
	private final World world;
	private double x;
	private double y;
	private double z;
	private final float yaw;
	private final float pitch;

	public Location(World world, double x, double y, double z)
	{
		this(world, x, y, z, 0, 0);
	}

	/**
	 * Yaw 0 looks along +Z and turns toward -X; pitch 90 looks straight down.
	 */
	public Location(World world, double x, double y, double z, float yaw, float pitch)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld()
	{
		return world;
	}

	public double getY()
	{
		return y;
	}

	public Location add(double x, double y, double z)
	{
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location add(Vector v)
	{
		return add(v.getX(), v.getY(), v.getZ());
	}

	public Vector toVector()
	{
		return new Vector(x, y, z);
	}

	/**
	 * Worlds are ignored here; Bukkit's distance throws IllegalArgumentException for locations in
	 * different worlds.
	 */
	public double distance(Location o)
	{
		return toVector().subtract(o.toVector()).length();
	}

	public Vector getDirection()
	{
		double yawRad = Math.toRadians(yaw);
		double pitchRad = Math.toRadians(pitch);
		return new Vector(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad),
				Math.cos(yawRad) * Math.cos(pitchRad));
	}

	public Block getBlock()
	{
		return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	@Override
	public Location clone()
	{
		return new Location(world, x, y, z, yaw, pitch);
	}
}
