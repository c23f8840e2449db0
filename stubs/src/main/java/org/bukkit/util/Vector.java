// Stand-in for the Paper 1.21 server: only what V3D calls. Its methods change the vector and return it.
package org.bukkit.util;

/**
 * Vectors are equal here only when they are the same object, unlike Bukkit, whose equals compares
 * coordinates within an epsilon.
 */
public class Vector
{
	private double x;
	private double y;
	private double z;

	public Vector(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getZ()
	{
		return z;
	}

	public Vector setY(double y)
	{
		this.y = y;
		return this;
	}

	public Vector add(Vector v)
	{
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	public Vector subtract(Vector v)
	{
		return add(v.clone().multiply(-1));
	}

	public Vector multiply(double m)
	{
		x *= m;
		y *= m;
		z *= m;
		return this;
	}

	public double lengthSquared()
	{
		return x * x + y * y + z * z;
	}

	public double length()
	{
		return Math.sqrt(lengthSquared());
	}

	public Vector normalize()
	{
		return multiply(1 / length());
	}

	@Override
	public Vector clone()
	{
		return new Vector(x, y, z);
	}
}
