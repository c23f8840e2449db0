/*
 * Runs per-player movement abilities on the server scheduler. doPlayerMovement stores a
 * MovementState per player UUID in a shared map and starts two repeating tasks. One refreshes
 * permissions every CheckPermission minutes. The other runs every tick: it reads the player's
 * input and ground flag from the server player object and picks at most one move in a fixed
 * priority order. Helper methods apply each move's velocity, particles and sound and probe nearby
 * blocks for walls, while findGrappleHookTarget steps along the look direction for grapple blocks.
 */
package me.oblevo.v3d.paper.assistance;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.oblevo.v3d.general.objects.MovementState;
import me.oblevo.v3d.paper.V3D;
import me.oblevo.v3d.paper.handler.NMSHandler;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.player.Input;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BackgroundTask
{
	/**
	 * HOOK pulls the player straight at the target. SWING goes with isSwinging, which the tick
	 * task ends once the player is back at swingStartY.
	 */
	public enum GrappleType
	{
		HOOK, SWING
	}

	/**
	 * Result of findGrappleHookTarget: the sampled point that hit a grapple block, not the block's
	 * corner.
	 */
	public record GrappleTarget(Location target, GrappleType grappleType)
	{
	}

	private static final PotionEffectType jumpBoostEffect = PotionEffectType.JUMP_BOOST;
	private static final PotionEffectType speedEffect = PotionEffectType.SPEED;
	/**
	 * Used by the listeners and both timers, all on the main thread.
	 */
	private static final Map<UUID, MovementState> playerStates = new HashMap<>();

	/**
	 * Returns the live map itself, so callers share and change the same entries.
	 */
	public static Map<UUID, MovementState> getPlayerStates()
	{
		return playerStates;
	}

	public static void doPlayerMovement(Player player)
	{
		// 1200 ticks is one minute at 20 ticks per second, e.g. CheckPermission 5 gives a
		// 6000-tick delay and period.
		final long permissionCheckPeriod = 1200L
				* V3D.getPlugin().getYamlHandler().getConfig().getInt("CheckPermission");
		// putIfAbsent keeps an existing state, but a new MovementState, with its config reads, is
		// still built on each call.
		playerStates.putIfAbsent(player.getUniqueId(), new MovementState(player));
		new BukkitRunnable()
		{
			@Override
			public void run()
			{
				// The player is captured from the enclosing call, and once they are offline this
				// task stops itself.
				if(player != null && player.isOnline())
				{
					MovementState state = playerStates.get(player.getUniqueId());
					state.checkAndResetPermission(player);
				} else
				{
					this.cancel();
				}
			}
		}.runTaskTimer(V3D.getPlugin(), permissionCheckPeriod, permissionCheckPeriod);
		new BukkitRunnable()
		{
			@Override
			public void run()
			{
				if(player != null && player.isOnline())
				{
					// Creative and spectator players are skipped each tick without touching state,
					// so the counters keep their values.
					if(player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR)
					{
						return;
					}

					MovementState state = playerStates.get(player.getUniqueId());

					EntityPlayer nmsPlayer = NMSHandler.getNMSPlayer(player);
					boolean onGround = nmsPlayer.bb;

					// Bei geaendertem Zustand diesen Tick ueberspringen
					if(state.checkAndResetDirty(onGround, state.jumpsLeft, state.dashesLeft, state.isGrappling))
					{
						// Moves below change tracked counters or call markDirty, so the tick after
						// a double jump, dash, landing or grapple exit does nothing.
						return;
					}
					Input in = nmsPlayer.af();
					boolean jump = in.e();
					boolean shift = in.f(); // Sneaking
					long now = System.currentTimeMillis(); // fuer Cooldowns
					// While grappling, only the grapple branches run and each path returns, so no
					// other move starts mid-grapple.
					if(state.isGrappling)
					{
						// Bei Sneaking: Grapple abbrechen
						if(shift)
						{
							// Sneaking cancels the grapple and refills the counters, so the player
							// can jump and dash again after letting go.
							state.resetGrapple(player);
							state.markDirty();
							// Reset Movement Counters
							state.jumpsLeft = state.MAX_DOUBLE_JUMPS;
							state.dashesLeft = state.MAX_DASHES;
							state.wallrunTicksLeft = state.MAX_WALLRUN_TICK;
							return;
						}

						// Bei Sprung: Grapple abbrechen und Sprung durchführen
						if(jump)
						{
							// Jumping cancels the grapple and applies the same vertical boost as a
							// wall jump.
							state.resetGrapple(player);
							handleWallRunJump(player);
							state.markDirty();
							// Reset Movement Counters
							state.jumpsLeft = state.MAX_DOUBLE_JUMPS; // TODO: testen
							state.dashesLeft = state.MAX_DASHES;
							state.wallrunTicksLeft = state.MAX_WALLRUN_TICK;
							return;
						}

						// Wenn Grapple-Haken und Ziel nahe: Grapple beenden
						if(state.grappleTarget != null && !state.isSwinging
								&& player.getLocation().distance(state.grappleTarget) <= state.grappleDistance)
						{
							// The hook ends within grappleDistance blocks of the target (3.0 by
							// default).
							state.resetGrapple(player);
							state.markDirty();
							return;
						}

						// Wenn Swing-Grapple und Spieler wieder auf Starthoehe: Grapple beenden
						if(state.grappleTarget != null && state.isSwinging
								&& player.getLocation().getY() >= state.swingStartY - 0.05)
						{
							// The 0.05 margin ends a swing slightly below the start height, e.g.
							// swingStartY 70.0 ends at y 69.95 or higher.
							state.resetGrapple(player);
							state.markDirty();
							return;
						}

						// Wenn noch grappelt: Velocity zum Ziel setzen
						if(state.grappleTarget != null && !state.isSwinging)
						{
							// The direction to the target is scaled to 1.2 and set fresh every
							// tick rather than added, so earlier velocity does not build up.
							Vector pull = state.grappleTarget.toVector()
									.subtract(player.getLocation().toVector()).normalize().multiply(1.2);
							player.setVelocity(pull);
							showGrappleLine(player, state.grappleTarget);
						}

						// A swing below its start height reaches here with no velocity change from
						// this task.
						return;
					}

					// 1. Wall-Climb (vorwaerts an der Wand)
					if(!onGround && in.a() && isInFrontOfWall(player) && state.canWallclimb
							&& state.wallclimbTicksLeft > 0 && (now - state.lastWallclimb >= state.wallclimbCooldown))
					{
						// Wall climb gives wallclimbTicksLeft ticks of lift. The cooldown
						// timestamp is set only when the count reaches zero, e.g. 10 ticks of 0.25
						// upward, then at least 200 ms before climbing again once refilled.
						performWallClimb(player);
						state.wallclimbTicksLeft--;
						if(state.wallclimbTicksLeft == 0)
						{
							state.lastWallclimb = now;
						}
						return;
					}
					// 2. Air-Slam (Shift in der Luft)
					if(!onGround && shift && canAirSlam(player) && state.canAirSlam)
					{
						// Ranked above the jumps and dashes, so sneaking in the air away from
						// walls slams even while jump is held.
						performAirSlam(player);
						return;
					}

					// 3. Wall-Slide (in der Luft, Wand in der Naehe, keine Eingabe)
					if(!onGround && isWallSliding(player, in) && state.canWallslide && !in.a() // W
							&& !in.b() // S
							&& !in.c() // A
							&& !in.d() // D
							&& !in.e() // Sprung
							&& !in.f()) // Shift
					{
						// Checked before the jumps, but its no-input rule means it never takes a
						// tick that has a jump, sneak or movement key.
						handleWallSlide(player);
						return;
					}
					
					// Wall Jump aufdie Wand in der Luft
					if(!onGround && jump && isNearWall(player) && state.canWallrun
							&& (now - state.lastJump >= state.jumpCooldown))
					{
						// A wall jump spends no jumpsLeft, only the jump cooldown, so it can
						// repeat every jumpCooldown ms while a side wall is within reach.
						handleWallRunJump(player);
						state.lastJump = now;
						state.wallrunTicksLeft = state.MAX_WALLRUN_TICK;
						state.wallclimbTicksLeft = state.MAX_WALLCLIMB_TICK;
						return;
					}
					// Double Jump
					if(!onGround && jump && state.jumpsLeft > 0 && state.canJump
							&& (now - state.lastJump >= state.jumpCooldown))
					{
						// Shares lastJump with the wall jump, so the two cannot fire within
						// jumpCooldown of each other.
						handleDoubleJump(player);
						state.jumpsLeft--;
						state.lastJump = now;
						state.wallrunTicksLeft = state.MAX_WALLRUN_TICK;
						state.wallclimbTicksLeft = state.MAX_WALLCLIMB_TICK;
						state.markDirty();
						return;
					}
					// Ctrl -> Dash
					if(!onGround && in.g() && !isNearWall(player) && !isInFrontOfWall(player) && state.dashesLeft > 0 && state.canDash
							&& (now - state.lastDash >= state.dashCooldown))
					{
						// A dash spends one charge and refills the wall-run and wall-climb ticks.
						handleDash(player);
						state.dashesLeft--;
						state.lastDash = now;
						state.wallrunTicksLeft = state.MAX_WALLRUN_TICK;
						state.wallclimbTicksLeft = state.MAX_WALLCLIMB_TICK;
						state.markDirty();
						return;
					}
					if(!onGround && isNearWall(player) && in.a() && state.wallrunTicksLeft > 0 && state.canWallrun)
					{
						// Each wall-run tick refills jumps, dashes and climb ticks. It stops after
						// wallrunTicksLeft ticks (20 by default) until a jump, dash or landing
						// refills the counter.
						handleWallRun(player);
						state.wallrunTicksLeft--;
						// Reset Movement Counters
						state.jumpsLeft = state.MAX_DOUBLE_JUMPS;
						state.dashesLeft = state.MAX_DASHES;
						state.wallclimbTicksLeft = state.MAX_WALLCLIMB_TICK;
						return;
					}
					if(onGround)
					{
						// Landing refills every counter and clears any grapple, and markDirty
						// makes the following tick skip.
						state.jumpsLeft = state.MAX_DOUBLE_JUMPS;
						state.dashesLeft = state.MAX_DASHES;
						state.wallrunTicksLeft = state.MAX_WALLRUN_TICK;
						state.wallclimbTicksLeft = state.MAX_WALLCLIMB_TICK;
						state.resetGrapple(player);
						state.markDirty();
						return;
					}
				} else
				{
					// Offline: this task stops and drops the shared state, and the permission task
					// stops on its own next run.
					this.cancel();
					playerStates.remove(player.getUniqueId());
				}
			}
		}.runTaskTimer(V3D.getPlugin(), 40, 1);
	}

	/**
	 * Block types the search treats as hook targets; the set below lists swing targets.
	 */
	private static final Set<Material> VALID_GRAPPLEHOOK_BLOCKS = Set.of(
	        Material.SMALL_AMETHYST_BUD
	);

	private static final Set<Material> VALID_GRAPPLESWING_BLOCKS = Set.of(
	        Material.LARGE_AMETHYST_BUD
	);
	/**
	 * Samples one point per block from 1 to MAX_GRAPPLE_DISTANCE along the look direction and
	 * returns the first sample inside a listed block, e.g. with 7 the points 1 to 7 blocks from
	 * the eye. Other non-air blocks do not end the loop. A swing block is passed over while the
	 * server player's aK() is true. Returns null when nothing matches.
	 */
	public static GrappleTarget findGrappleHookTarget(Player player, MovementState state)
	{
		Location eye = player.getEyeLocation();
		Vector direction = eye.getDirection().normalize();

		for(int i = 1; i <= state.MAX_GRAPPLE_DISTANCE; i++)
		{
			Location check = eye.clone().add(direction.clone().multiply(i));
			Block block = check.getBlock();
			
			if(!block.getType().isAir())
			{
				if(VALID_GRAPPLEHOOK_BLOCKS.contains(block.getType()))
				{
					return new GrappleTarget(check, GrappleType.HOOK);
				}
				if(VALID_GRAPPLESWING_BLOCKS.contains(block.getType()))
				{
					if(!NMSHandler.getNMSPlayer(player).aK())
					{
						return new GrappleTarget(check, GrappleType.SWING);
					}
				}
			}
		}
		return null;
	}

	private static void showGrappleLine(Player player, Location target)
	{
		Location from = player.getEyeLocation();
		// Aims the line at the block centre, while the pull aims at the raw target point.
		Location to = target.clone().add(0.5, 0.5, 0.5);
		Vector vector = to.toVector().subtract(from.toVector());
		double length = vector.length();
		// Eight points per block plus the start, e.g. 3.2 blocks gives points 25 and 26 particles
		// for i 0 to 25.
		int points = (int)(length * 8); // 8 Partikel pro Block Entfernung

		for(int i = 0; i <= points; i++)
		{
			double factor = i / (double)points;
			Vector point = from.toVector().add(vector.clone().multiply(factor));
			Location particleLoc = new Location(player.getWorld(), point.getX(), point.getY(), point.getZ());
			// A count of 0 with zero offsets spawns one particle exactly at the point, shown only
			// to this player.
			player.spawnParticle(Particle.CRIT, particleLoc, 0, 0, 0, 0, 0);
		}
	}

	/**
	 * Keeps horizontal velocity and sets the vertical part to 0.63 plus 0.1 per Jump Boost level,
	 * e.g. amplifier 1 (level II) gives 0.83.
	 */
	private static void handleWallRunJump(Player player)
	{
		Vector velocity = player.getVelocity();
		double yBoost = 0.63;
		if(player.hasPotionEffect(jumpBoostEffect))
		{
			int amplifier = player.getPotionEffect(jumpBoostEffect).getAmplifier() + 1;
			yBoost += amplifier * 0.1;
		}
		velocity.setY(yBoost);
		player.setVelocity(velocity);
		player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 10, 0.2, 0.2, 0.2);
		player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, SoundCategory.NEUTRAL, 1f,
				1.2f);
	}

	/**
	 * Applies the same boost, particles and sound as handleWallRunJump.
	 */
	private static void handleDoubleJump(Player player)
	{
		Vector velocity = player.getVelocity();
		double yBoost = 0.63;
		if(player.hasPotionEffect(jumpBoostEffect))
		{
			int amplifier = player.getPotionEffect(jumpBoostEffect).getAmplifier() + 1;
			yBoost += amplifier * 0.1;
		}
		velocity.setY(yBoost);
		player.setVelocity(velocity);
		player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 10, 0.2, 0.2, 0.2);
		player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, SoundCategory.NEUTRAL, 1f, 1.2f);
	}

	private static void handleDash(Player player)
	{
		Vector direction = player.getLocation().getDirection().normalize();
		double dashMultiplier = 1.5; // Stärkerer Dash
		if(player.hasPotionEffect(jumpBoostEffect))
		{
			dashMultiplier += (player.getPotionEffect(jumpBoostEffect).getAmplifier() + 1) * 0.1;
		}
		if(player.hasPotionEffect(speedEffect))
		{
			dashMultiplier += (player.getPotionEffect(speedEffect).getAmplifier() + 1) * 0.1;
		}
		player.setVelocity(direction.multiply(dashMultiplier).setY(0.1));
		player.getWorld().spawnParticle(Particle.SWEEP_ATTACK, player.getLocation(), 5, 0.1, 0.1, 0.1);
		player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.NEUTRAL, 0.7f, 1.5f);
	}

	/**
	 * Uses the look direction with Y set to 0.05 before normalizing, so looking up or down does
	 * not change speed: 0.5 plus 0.1 per Speed level, e.g. 0.7 with Speed II.
	 */
	private static void handleWallRun(Player player)
	{
		Vector direction = player.getLocation().getDirection();
		Vector wallrun = direction.clone().setY(0.05).normalize()
				.multiply(0.5 + (player.hasPotionEffect(speedEffect)
						? (player.getPotionEffect(speedEffect).getAmplifier() + 1) * 0.1
						: 0));
		player.setVelocity(wallrun);
		player.getWorld().spawnParticle(Particle.END_ROD, player.getLocation(), 5, 0.2, 0.2, 0.2);
	}

	/**
	 * Tests two points 0.7 blocks left and right of the flattened look direction at foot height,
	 * and any non-passable block counts. Looking straight up or down falls back to +Z.
	 */
	private static boolean isNearWall(Player player)
	{
		Location loc = player.getLocation();
		Vector dir = loc.getDirection();
		dir.setY(0);
		if(dir.lengthSquared() == 0)
		{
			dir = new Vector(0, 0, 1);
		}
		dir.normalize();

		// Vektoren für links und rechts
		Vector left = new Vector(-dir.getZ(), 0, dir.getX()).normalize();
		Vector right = new Vector(dir.getZ(), 0, -dir.getX()).normalize();

        //@formatter:off
		Vector[] checks =
		{
			left, right
		};
		//@formatter:on
		for(Vector v : checks)
		{
			Location test = loc.clone().add(v.multiply(0.7));
			if(!test.getBlock().isPassable())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests one point 0.5 blocks ahead at foot height. Blocks whose names contain LADDER or VINE
	 * don't count.
	 */
	private static boolean isInFrontOfWall(Player player)
	{
		Location loc = player.getLocation();
		Vector dir = loc.getDirection();
		dir.setY(0);
		if(dir.lengthSquared() == 0)
		{
			dir = new Vector(0, 0, 1);
		}
		dir.normalize();

		// Nur direkt vor dem Spieler prüfen (in Blickrichtung, in Fußhöhe)
		Location front = loc.clone().add(dir.multiply(0.5)); // 0.5 Block vor dem Spieler
		Material type = front.getBlock().getType();
		// Nicht durchlaufbar, aber nicht Leiter/Ranke
		if(!front.getBlock().isPassable() && !type.name().contains("LADDER") && !type.name().contains("VINE"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Replaces velocity with a fixed 0.25 upward, dropping horizontal motion. Particles and sound
	 * go only to this player.
	 */
	private static void performWallClimb(Player player)
	{
		// Spieler langsam hochziehen
		Vector climb = new Vector(0, 0.25, 0); // Kleiner Höhenschub
		player.setVelocity(climb);
		player.spawnParticle(Particle.BLOCK_CRUMBLE, player.getLocation(), 5, 0.1, 0.1, 0.1, Material.STONE.createBlockData());
		player.playSound(player.getLocation(), Sound.BLOCK_STONE_STEP, SoundCategory.BLOCKS, 0.5f, 1.2f);
	}

	/**
	 * False when the server player's aK() is true or a side wall is within 0.7 blocks.
	 */
	private static boolean canAirSlam(Player player)
	{
		// Nur wenn nicht an einer Wand
		if(NMSHandler.getNMSPlayer(player).aK() || isNearWall(player))
		{
			return false;
		}
		return true;
	}

	/**
	 * Brings the fall speed to at least 0.5 downward, or adds 0.25 more when already faster, e.g.
	 * -0.3 becomes -0.5 and -0.6 becomes -0.85.
	 */
	private static void performAirSlam(Player player)
	{
		Vector velocity = player.getVelocity();
		if(velocity.getY() > -0.5)
		{
			// Wenn noch nicht sehr schnell fällt, direkt stark nach unten setzen
			velocity.setY(-0.5);
			player.setVelocity(velocity);
		} else
		{
			// Wenn schon schnell fällt, noch etwas beschleunigen
			player.setVelocity(player.getVelocity().add(new Vector(0, -0.25, 0)));
		}
	}

	/**
	 * Probes eight points half a block from the feet, on the four sides and diagonals of the
	 * flattened look direction. The first non-passable block returns true.
	 */
	private static boolean isWallSliding(Player player, Input in)
	{
		// Prueft, ob in einer der acht Richtungen um den Spieler eine Wand angrenzt
		Location loc = player.getLocation();
		Vector dir = loc.getDirection();
		dir.setY(0);
		if(dir.lengthSquared() == 0)
		{
			dir = new Vector(0, 0, 1);
		}
		dir.normalize();

		// Richtungen um den Spieler herum
		Vector left = new Vector(-dir.getZ(), 0, dir.getX()).normalize();
		Vector right = new Vector(dir.getZ(), 0, -dir.getX()).normalize();
		Vector forward = dir.clone();
		Vector backward = dir.clone().multiply(-1);

		Vector leftForward = left.clone().add(forward).normalize();
		Vector rightForward = right.clone().add(forward).normalize();
		Vector leftBackward = left.clone().add(backward).normalize();
		Vector rightBackward = right.clone().add(backward).normalize();

        //@formatter:off
		Vector[] checks =
		{
			left, right, forward, backward, leftForward, rightForward, leftBackward, rightBackward
		};
		//@formatter:on
		for(Vector v : checks)
		{
			Location test = loc.clone().add(v.multiply(0.5));
			if(!test.getBlock().isPassable())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets a constant 0.1 downward velocity each tick, removing horizontal and upward motion.
	 */
	private static void handleWallSlide(Player player)
	{
		// Spieler langsam nach unten gleiten lassen
		Vector slide = new Vector(0, -0.1, 0); // Langsames Fallen
		player.setVelocity(slide);
		player.spawnParticle(Particle.CLOUD, player.getLocation(), 3, 0.2, 0.5, 0.2);
	}
}
