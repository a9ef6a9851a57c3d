/*
 * Entry point of the Paper plugin: it loads the chest-lock and activity stores, then registers the
 * listeners and command executors. onEnable sets the static instance first. It then creates both
 * data stores from the plugin data folder and hooks up every listener and command. Commands and
 * listeners reach the shared stores through getInstance().getData() and getActivityData(), so they
 * depend on enabling having finished. onDisable writes both stores back and drops any pending
 * transfer requests.
 */
package com.briberia;

import com.briberia.command.ChestActivityCommand;
import com.briberia.command.ChestDetailsCommand;
import com.briberia.command.BribeRiaHelpCommand;
import com.briberia.command.ChestItemsCommand;
import com.briberia.command.ChestLockCommand;
import com.briberia.command.ChestPermissionCommand;
import com.briberia.command.ChestRenameCommand;
import com.briberia.command.ChestSearchCommand;
import com.briberia.command.ChestTrustCommand;
import com.briberia.command.ChestUnlockCommand;
import com.briberia.command.ItemTakeCommand;
import com.briberia.command.ItemTransferCommand;
import com.briberia.command.LastChestCommand;
import com.briberia.command.TransferRequestStore;
import com.briberia.command.TransferResponseCommand;
import com.briberia.data.BribeRiaActivityData;
import com.briberia.data.BribeRiaData;
import com.briberia.listener.ChestActivityListener;
import com.briberia.listener.ChestLookInfoListener;
import com.briberia.listener.ChestProtectionListener;
import com.briberia.listener.CommandTabFilterListener;
import com.briberia.listener.ExplosionListener;
import com.briberia.listener.HopperListener;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class BribeRiaPlugin extends JavaPlugin {
    /**
     * Static singleton that is null until onEnable runs; static callers such as the command
     * executors rely on it being set.
     */
    private static BribeRiaPlugin instance;
    /**
     * Lock store that is read from the data folder at enable and saved at disable; it stays null
     * if enabling failed before it was created.
     */
    private BribeRiaData data;
    private BribeRiaActivityData activityData;

    public static BribeRiaPlugin getInstance() {
        return instance;
    }

    public BribeRiaData getData() {
        return data;
    }

    public BribeRiaActivityData getActivityData() {
        return activityData;
    }

    @Override
    public void onEnable() {
        // Assigned before anything else, so the listeners, the look-info task and the commands
        // created below can already call getInstance().
        instance = this;
        getLogger().info("\n▄█▄     ▄  █ ▄███▄     ▄▄▄▄▄      ▄▄▄▄▀ ▄▀    ▄   ██   █▄▄▄▄ ██▄\n█▀ ▀▄  █   █ █▀   ▀   █     ▀▄ ▀▀▀ █  ▄▀       █  █ █  █  ▄▀ █  █\n█   ▀  ██▀▀█ ██▄▄   ▄  ▀▀▀▀▄       █  █ ▀▄  █   █ █▄▄█ █▀▀▌  █   █\n█▄  ▄▀ █   █ █▄   ▄▀ ▀▄▄▄▄▀       █   █   █ █   █ █  █ █  █  █  █\n▀███▀     █  ▀███▀               ▀     ███  █▄ ▄█    █   █   ███▀\n         ▀                                   ▀▀▀    █   ▀\n                                                   ▀\n\n            Plugin by ExampleStudio\n        Website: https://examplestudio.example\n\n");
        getLogger().info("BribeRia PaperMC initializing");
        data = new BribeRiaData(getDataFolder());
        activityData = new BribeRiaActivityData(getDataFolder());
        // Pending transfer requests are kept in a static store and are not saved, so they are
        // cleared at both enable and disable; a reload never revives an old confirm/deny request.
        TransferRequestStore.clearAll();

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new ChestProtectionListener(), this);
        pm.registerEvents(new ChestActivityListener(), this);
        pm.registerEvents(new ExplosionListener(), this);
        pm.registerEvents(new HopperListener(), this);
        pm.registerEvents(new CommandTabFilterListener(), this);
        // Unlike the other listeners, the look-info behaviour runs as a task scheduled under this
        // plugin.
        ChestLookInfoListener.startTask(this);

        // getCommand returns null for any name not declared in the plugin descriptor, and the
        // chained setExecutor would then throw and abort enabling, so every name here must be
        // declared there.
        getCommand("chestlock").setExecutor(new ChestLockCommand());
        getCommand("chestunlock").setExecutor(new ChestUnlockCommand());
        getCommand("chestpermission").setExecutor(new ChestPermissionCommand());
        // One executor instance serves both chestsearch and chestlists, so it must tell them apart
        // by the command or label it is given.
        ChestSearchCommand searchCmd = new ChestSearchCommand();
        getCommand("chestsearch").setExecutor(searchCmd);
        getCommand("chestlists").setExecutor(searchCmd);
        getCommand("chestitems").setExecutor(new ChestItemsCommand());
        getCommand("chestdetails").setExecutor(new ChestDetailsCommand());
        getCommand("chestrename").setExecutor(new ChestRenameCommand());
        getCommand("chesttrustlist").setExecutor(new ChestTrustCommand());
        getCommand("chestactivity").setExecutor(new ChestActivityCommand());
        getCommand("lastchestplaced").setExecutor(new LastChestCommand());
        getCommand("itemtake").setExecutor(new ItemTakeCommand());
        getCommand("itemtransfer").setExecutor(new ItemTransferCommand());
        getCommand("transfer").setExecutor(new TransferResponseCommand());
        getCommand("chestguardhelp").setExecutor(new BribeRiaHelpCommand());
    }

    @Override
    public void onDisable() {
        // These null checks cover an enable that failed before the stores were built, so shutdown
        // doesn't throw a NullPointerException.
        if (data != null) {
            data.save();
        }
        if (activityData != null) {
            activityData.save();
        }
        TransferRequestStore.clearAll();
        getLogger().info("BribeRia plugin disabled.");
    }
}
