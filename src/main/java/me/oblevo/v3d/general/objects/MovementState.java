/*
 * Keeps one player's movement-ability state: limits, remaining counters, cooldown timestamps,
 * grapple status and one permission flag per ability. checkAndResetPermission reads the plugin's
 * YAML config. It sets each can* flag from a permission node plus either an always-on switch or a
 * world whitelist, and it raises the MAX_* limits from "node;number" entries. The per-tick
 * movement task reads and decrements the counters and calls resetGrapple to leave a grapple. It
 * pairs checkAndResetDirty with markDirty to notice when the ground, counter or grapple values it
 * tracks have changed.
 */
package me.oblevo.v3d.general.objects;

import dev.dejvokep.boostedyaml.YamlDocument;

import me.oblevo.v3d.general.assistance.MatchApi;
import me.oblevo.v3d.paper.V3D;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class MovementState
{
	/* Editable */
	public int MAX_DOUBLE_JUMPS = 1;
	public int MAX_DASHES = 1;
	/**
	 * Counted in one-block steps along the look direction by findGrappleHookTarget.
	 */
	public int MAX_GRAPPLE_DISTANCE = 7;
	public boolean USE_GRAPPLEHOOK_ITEM = false;
	/**
	 * Both tick limits count server ticks: the movement task runs once per tick and takes one from
	 * the matching *TicksLeft counter on each tick the move runs.
	 */
	public int MAX_WALLRUN_TICK = 20;
	public int MAX_WALLCLIMB_TICK = 10;
	/*
	 * Non editable
	 */
	public int jumpsLeft = MAX_DOUBLE_JUMPS;
	/**
	 * Counters start from the limit values held at field initialisation, before the constructor's
	 * permission check can raise those limits.
	 */
	public int dashesLeft = MAX_DASHES;
	public int wallrunTicksLeft = MAX_WALLRUN_TICK;
	public int wallclimbTicksLeft = MAX_WALLCLIMB_TICK;
	public boolean isGrappling = false;
	public boolean isSwinging = false;
	public Location grappleTarget = null;
	public double swingStartY = 0;
	/**
	 * Timestamps come from System.currentTimeMillis(). A move is allowed again once now minus the
	 * timestamp reaches the matching cooldown in milliseconds, e.g. lastJump 1000 with
	 * jumpCooldown 200 allows the next jump at 1200.
	 */
	public long lastJump = 0;
	public long lastDash = 0;
	public long lastGrapple = 0;
	public long lastWallclimb = 0;
	public long jumpCooldown = 200;
	public long dashCooldown = 200;
	public long grappleCooldown = 200;
	/**
	 * Distance in blocks to the hook target at which the pull ends.
	 */
	public double grappleDistance = 3.0;
	public long wallclimbCooldown = 200;
// Permissions
	public boolean canJump = true;
	/**
	 * Each flag is recomputed by checkAndResetPermission, and false blocks the matching branch in
	 * the movement task.
	 */
	public boolean canDash = true;
	public boolean canGrapple = true;
	public boolean canWallrun = true;
	public boolean canWallclimb = true;
	public boolean canWallslide = true;
	public boolean canAirSlam = true;

	// Hilfsvariablen, nicht sichtbar außerhalb der Klasse
	private boolean dirty = true;
	/**
	 * Snapshot compared by checkAndResetDirty; dirty starts true, so the first comparison always
	 * reports a change.
	 */
	private boolean prevOnGround = true;
	private int prevJumpsLeft = MAX_DOUBLE_JUMPS;
	private int prevDashesLeft = MAX_DASHES;
	private boolean prevIsGrappling = false;

	/**
	 * Loads flags and limits at once for the player's current world.
	 */
	public MovementState(Player player)
	{
		checkAndResetPermission(player);
	}

	public void checkAndResetPermission(Player player)
	{
		// Uses the world the player is in now for the whitelist checks.
		checkAndResetPermission(player, player.getWorld());
	}

	/**
	 * As above for the given world, such as the target of a teleport that has not happened yet.
	 */
	public void checkAndResetPermission(Player player, World world)
	{
		// The same config document serves every ability block below.
		YamlDocument yaml = V3D.getPlugin().getYamlHandler().getConfig();
		// True only with the permission node (vector3d.doublejump when the key is absent) and with
		// either IsAlwaysOn true or the world's name in WhitelistWorlds; e.g. the node held,
		// IsAlwaysOn false and world "lobby" not listed gives false.
		this.canJump = player.hasPermission(yaml.getString("DoubleJump.Permission", "vector3d.doublejump"))
				&& (yaml.getBoolean("DoubleJump.IsAlwaysOn")
						|| yaml.getStringList("DoubleJump.WhitelistWorlds").contains(world.getName()));
		// Entries have the form "node;number". Entries of the wrong shape, non-integers and
		// numbers rejected by MatchApi.isPositivNumber are skipped. Among the nodes the player
		// holds, the largest number wins only if it beats the current limit, so this method raises
		// limits and never lowers them. E.g. "a;2" and "b;5" both held gives 5.
		if(yaml.get("DoubleJump.Amount") != null)
		{
			for(String s : yaml.getStringList("DoubleJump.Amount"))
			{
				String[] parts = s.split(";");
				if(parts.length != 2)
				{
					continue;
				}
				if(!MatchApi.isInteger(parts[1]))
				{
					continue;
				}
				int value = Integer.valueOf(parts[1]);
				if(!MatchApi.isPositivNumber(value))
				{
					continue;
				}
				if(player.hasPermission(parts[0]))
				{
					if(MAX_DOUBLE_JUMPS < value)
					{
						MAX_DOUBLE_JUMPS = value;
					}
				}
			}
		}
		this.canDash = player.hasPermission(yaml.getString("Dash.Permission", "vector3d.dash"))
				&& (yaml.getBoolean("Dash.IsAlwaysOn")
						|| yaml.getStringList("Dash.WhitelistWorlds").contains(world.getName()));
		// Same parsing as the double-jump amounts, applied to MAX_DASHES.
		if(yaml.get("Dash.Amount") != null)
		{
			for(String s : yaml.getStringList("Dash.Amount"))
			{
				String[] parts = s.split(";");
				if(parts.length != 2)
				{
					continue;
				}
				if(!MatchApi.isInteger(parts[1]))
				{
					continue;
				}
				int value = Integer.valueOf(parts[1]);
				if(!MatchApi.isPositivNumber(value))
				{
					continue;
				}
				if(player.hasPermission(parts[0]))
				{
					if(MAX_DASHES < value)
					{
						MAX_DASHES = value;
					}
				}
			}
		}
		this.canGrapple = player.hasPermission(yaml.getString("GrappleHook.Permission", "vector3d.grapplehook"))
				&& (yaml.getBoolean("GrappleHook.IsAlwaysOn")
						|| yaml.getStringList("GrappleHook.WhitelistWorlds").contains(world.getName()));
		// Same parsing, raising MAX_GRAPPLE_DISTANCE.
		if(yaml.get("GrappleHook.Distance") != null)
		{
			for(String s : yaml.getStringList("GrappleHook.Distance"))
			{
				String[] parts = s.split(";");
				if(parts.length != 2)
				{
					continue;
				}
				if(!MatchApi.isInteger(parts[1]))
				{
					continue;
				}
				int value = Integer.valueOf(parts[1]);
				if(!MatchApi.isPositivNumber(value))
				{
					continue;
				}
				if(player.hasPermission(parts[0]))
				{
					if(MAX_GRAPPLE_DISTANCE < value)
					{
						MAX_GRAPPLE_DISTANCE = value;
					}
				}
			}
		}
		// Unlike the limits, this is overwritten on every call, with false when the key is absent.
		USE_GRAPPLEHOOK_ITEM = yaml.getBoolean("GrappleHook.ItemCost.IsActive", false);
		this.canWallrun = player.hasPermission(yaml.getString("Wallrun.Permission", "vector3d.wallrun"))
				&& (yaml.getBoolean("Wallrun.IsAlwaysOn")
						|| yaml.getStringList("Wallrun.WhitelistWorlds").contains(world.getName()));
		// Same parsing, raising MAX_WALLRUN_TICK.
		if(yaml.get("Wallrun.Time") != null)
		{
			for(String s : yaml.getStringList("Wallrun.Time"))
			{
				String[] parts = s.split(";");
				if(parts.length != 2)
				{
					continue;
				}
				if(!MatchApi.isInteger(parts[1]))
				{
					continue;
				}
				int value = Integer.valueOf(parts[1]);
				if(!MatchApi.isPositivNumber(value))
				{
					continue;
				}
				if(player.hasPermission(parts[0]))
				{
					if(MAX_WALLRUN_TICK < value)
					{
						MAX_WALLRUN_TICK = value;
					}
				}
			}
		}
		this.canWallclimb = player.hasPermission(yaml.getString("Wallclimb.Permission", "vector3d.wallclimb"))
				&& (yaml.getBoolean("Wallclimb.IsAlwaysOn")
						|| yaml.getStringList("Wallclimb.WhitelistWorlds").contains(world.getName()));
		// Same parsing, raising MAX_WALLCLIMB_TICK.
		if(yaml.get("Wallclimb.Time") != null)
		{
			for(String s : yaml.getStringList("Wallclimb.Time"))
			{
				String[] parts = s.split(";");
				if(parts.length != 2)
				{
					continue;
				}
				if(!MatchApi.isInteger(parts[1]))
				{
					continue;
				}
				int value = Integer.valueOf(parts[1]);
				if(!MatchApi.isPositivNumber(value))
				{
					continue;
				}
				if(player.hasPermission(parts[0]))
				{
					if(MAX_WALLCLIMB_TICK < value)
					{
						MAX_WALLCLIMB_TICK = value;
					}
				}
			}
		}
		// Wallslide and air slam have only the permission and world gate, with no configurable
		// amount.
		this.canWallslide = player.hasPermission(yaml.getString("Wallslide.Permission", "vector3d.wallslide"))
				&& (yaml.getBoolean("Wallslide.IsAlwaysOn")
						|| yaml.getStringList("Wallslide.WhitelistWorlds").contains(world.getName()));
		this.canAirSlam = player.hasPermission(yaml.getString("AirSlam.Permission", "vector3d.airslam"))
				&& (yaml.getBoolean("AirSlam.IsAlwaysOn")
						|| yaml.getStringList("AirSlam.WhitelistWorlds").contains(world.getName()));
	}

	/**
	 * Only a swing gets a release push: 0.5 along the look direction is added to the current
	 * velocity, while a hook pull just stops. Clearing grappleTarget makes the movement task's
	 * grapple branches stop acting on the next tick.
	 */
	public void resetGrapple(Player player)
	{
		// Impuls beim Loslassen
		if(this.isSwinging)
		{
			Vector velocity = player.getLocation().getDirection().normalize().multiply(0.5); // kleiner Schub in
																								// Blickrichtung
			player.setVelocity(player.getVelocity().add(velocity));
		}
		this.isGrappling = false;
		this.isSwinging = false;
		this.grappleTarget = null;
	}

	/**
	 * Returns true when any passed value differs from the last snapshot or markDirty was called,
	 * and then stores the new snapshot. A repeat call with the same values returns false, e.g.
	 * prev jumps 1, a call with 0 gives true, and the next call with 0 gives false.
	 */
	public boolean checkAndResetDirty(boolean onGround, int jumpsLeft, int dashesLeft, boolean isGrappling)
	{
		boolean changed = this.prevOnGround != onGround || this.prevJumpsLeft != jumpsLeft
				|| this.prevDashesLeft != dashesLeft || this.prevIsGrappling != isGrappling || dirty;
		if(changed)
		{
			this.prevOnGround = onGround;
			this.prevJumpsLeft = jumpsLeft;
			this.prevDashesLeft = dashesLeft;
			this.prevIsGrappling = isGrappling;
			this.dirty = false;
		}
		return changed;
	}

	/**
	 * Forces the next checkAndResetDirty call to return true even if nothing changed.
	 */
	public void markDirty()
	{
		this.dirty = true;
	}
}
