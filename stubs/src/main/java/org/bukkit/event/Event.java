// Stand-in for the Paper 1.21 server: only what V3D calls.
package org.bukkit.event;

public abstract class Event
{
}
