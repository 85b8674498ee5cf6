/*
 * Declares the mod's menu types through a deferred register under the shopmod namespace, with one
 * shop menu built by ShopMenu's constructor.
 */
package com.welrelix.economy.registry;

import com.welrelix.economy.ui.ShopMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Menu registry entries. */
public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "shopmod");

    /**
     * IForgeMenuType lets the menu be created with extra data sent from the server when it opens.
     */
    public static final RegistryObject<MenuType<ShopMenu>> SHOP = MENUS.register("shop",
            () -> IForgeMenuType.create(ShopMenu::new));

    private ModMenus() {
    }
}
