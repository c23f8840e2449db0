// Stand-in for the Paper 1.21 server: only what V3D calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public interface Player
{
	UUID getUniqueId();

	boolean isOnline();

	boolean hasPermission(String permission);

	World getWorld();

	Location getLocation();

	Location getEyeLocation();

	Vector getVelocity();

	void setVelocity(Vector velocity);

	GameMode getGameMode();

	boolean hasPotionEffect(PotionEffectType type);

	PotionEffect getPotionEffect(PotionEffectType type);

	PlayerInventory getInventory();

	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
			Object... data);

	void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
}
