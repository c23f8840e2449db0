// Stand-in for the Paper 1.21 server: only what V3D calls.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory
{
	private ItemStack itemInMainHand = new ItemStack(Material.AIR, 0);

	public ItemStack getItemInMainHand()
	{
		return itemInMainHand;
	}

	/**
	 * Null is stored, unlike Paper, which treats it as air.
	 */
	public void setItemInMainHand(ItemStack item)
	{
		itemInMainHand = item;
	}
}
