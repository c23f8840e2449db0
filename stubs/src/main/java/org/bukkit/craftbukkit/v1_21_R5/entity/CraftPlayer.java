// Stand-in for the Paper 1.21 server: only what V3D calls. The server's player, with the
// setters that the example and the tests use to set one up.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.EntityPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class CraftPlayer implements Player
{
	private final UUID uniqueId = UUID.randomUUID();
	private final EntityPlayer handle = new EntityPlayer(this);
	private final Set<String> permissions = new HashSet<>();
	private final Map<PotionEffectType, PotionEffect> potionEffects = new HashMap<>();
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean online = false;
	private Location location;
	private Vector velocity = new Vector(0, 0, 0);
	private GameMode gameMode = GameMode.SURVIVAL;

	public CraftPlayer(Location location, String... permissions)
	{
		this.location = location.clone();
		this.permissions.addAll(Set.of(permissions));
	}

	public EntityPlayer getHandle()
	{
		return handle;
	}

	@Override
	public UUID getUniqueId()
	{
		return uniqueId;
	}

	@Override
	public boolean isOnline()
	{
		return online;
	}

	public void setOnline(boolean online)
	{
		this.online = online;
	}

	/**
	 * Only the granted set counts here; on a real server, operator status and plugin.yml defaults
	 * can also grant a permission.
	 */
	@Override
	public boolean hasPermission(String permission)
	{
		return permissions.contains(permission);
	}

	public void setPermission(String permission, boolean value)
	{
		if(value)
		{
			permissions.add(permission);
		} else
		{
			permissions.remove(permission);
		}
	}

	@Override
	public World getWorld()
	{
		return location.getWorld();
	}

	@Override
	public Location getLocation()
	{
		return location.clone();
	}

	public void setLocation(Location location)
	{
		this.location = location.clone();
	}

	@Override
	public Location getEyeLocation()
	{
		// Always 1.62 above the feet here; a real player's eye sits lower while sneaking or
		// swimming.
		return getLocation().add(0, 1.62, 0);
	}

	@Override
	public Vector getVelocity()
	{
		return velocity.clone();
	}

	@Override
	public void setVelocity(Vector velocity)
	{
		this.velocity = velocity.clone();
	}

	@Override
	public GameMode getGameMode()
	{
		return gameMode;
	}

	public void setGameMode(GameMode gameMode)
	{
		this.gameMode = gameMode;
	}

	@Override
	public boolean hasPotionEffect(PotionEffectType type)
	{
		return potionEffects.containsKey(type);
	}

	@Override
	public PotionEffect getPotionEffect(PotionEffectType type)
	{
		return potionEffects.get(type);
	}

	public void addPotionEffect(PotionEffect effect)
	{
		potionEffects.put(effect.getType(), effect);
	}

	@Override
	public PlayerInventory getInventory()
	{
		return inventory;
	}

	/**
	 * Empty here; the real player sends the particles to its client.
	 */
	@Override
	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
			double offsetZ, Object... data)
	{
	}

	@Override
	public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch)
	{
	}
}
