// Stand-in host, not a real server (see README): it loads the plug-in through plugin.yml as a server
// does and lets a person drive it from a typed console. It simulates no game and no load: worlds only
// hold the entities typed in, and the TPS is the one value the user sets.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** The server, its plugin manager and its console in one. */
public class StandInServer implements Server, PluginManager, ConsoleCommandSender {
    static final String HELP = "Console: tps <n> | spawn <type> <world> <x> <y> <z> [custom name] | join <name> <op|player> <world> <x> <y> <z>"
            + " | as <player> <command> | click <player> <slot> | mobs | tick <n> | inv <player> | stop | anything else runs as a console command";

    /** Every line printed, colour codes removed. */
    public final List<String> output = new ArrayList<>();
    private final File pluginsFolder;
    private final Map<String, WorldImpl> worlds = new LinkedHashMap<>();
    private final List<StandInPlayer> players = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private JavaPlugin plugin;
    private double tps = 20.0;
    private long currentTick;
    private int nextEntityId = 1;
    private boolean stopped;

    public StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        world("world");
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        server.load();
        server.print(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) {
            if (System.console() == null) server.print("> " + line);
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
    }

    public void print(String line) {
        line = line.replaceAll("\u00A7.", "");
        output.add(line);
        System.out.println(line);
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, options) ->
                commands.put(command.toLowerCase(), new PluginCommand(options == null ? null : (String) options.get("usage"))));
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        print("Enabling " + name + " v" + description.get("version"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), logger, commands);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        plugin.onDisable();
        tasks.clear();
    }

    /** Carries out one console line. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0].toLowerCase()) {
            case "" -> {
            }
            case "tps" -> {
                tps = Double.parseDouble(words[1]);
                print("TPS is now " + tps);
            }
            case "spawn" -> {
                WorldImpl world = world(words[2]);
                Mob mob = new Mob(nextEntityId++, EntityType.valueOf(words[1].toUpperCase()), world, location(world, words, 3),
                        words.length > 6 ? String.join(" ", Arrays.copyOfRange(words, 6, words.length)) : null);
                world.entities.add(mob);
                print("Spawned " + mob);
            }
            case "join" -> {
                WorldImpl world = world(words[3]);
                StandInPlayer player = new StandInPlayer(nextEntityId++, words[1], words[2].equalsIgnoreCase("op"), world, location(world, words, 4));
                players.add(player);
                world.entities.add(player);
                print(player.name + " joined " + world + (player.op ? " as an op" : ""));
            }
            case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
            case "mobs" -> worlds.values().forEach(world -> world.entities.stream()
                    .filter(entity -> !(entity instanceof Player)).forEach(mob -> print(mob.toString())));
            case "tick" -> {
                tick(Long.parseLong(words[1]));
                print("Now at tick " + currentTick);
            }
            case "inv" -> inventory(player(words[1]));
            case "stop" -> stop();
            default -> dispatch(this, words);
        }
    }

    public void dispatch(CommandSender sender, String[] words) {
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        // Only the names under commands in plugin.yml are known; aliases, declared permissions and
        // the server's own commands are not, so anything else answers Unknown command.
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** A click on a slot of the view the player has open. */
    public InventoryClickEvent click(StandInPlayer player, int slot) {
        View view = player.view;
        ItemStack item = slot >= 0 && slot < view.top.getSize() ? view.top.getItem(slot) : null;
        InventoryClickEvent event = new InventoryClickEvent(view, player, item);
        callEvent(event);
        print(player.name + " clicked slot " + slot + " of '" + view.getTitle() + "': " + (event.isCancelled() ? "cancelled" : "allowed"));
        return event;
    }

    /** Prints the open view, one line for each different item with the slots that hold it. */
    public void inventory(StandInPlayer player) {
        Chest top = player.view.top;
        print(player.name + " has '" + top.title + "' open:");
        Map<String, List<Integer>> slots = new LinkedHashMap<>();
        for (int i = 0; i < top.getSize(); i++) {
            if (top.getItem(i) != null) slots.computeIfAbsent(top.getItem(i).toString(), item -> new ArrayList<>()).add(i);
        }
        slots.forEach((item, at) -> print("  slot" + (at.size() > 1 ? "s " : " ") + at.toString().replaceAll("[\\[\\] ]", "") + ": " + item));
    }

    public void tick(long count) {
        // Time moves only when the console types tick n, and tasks run only then; a real server
        // advances its scheduler by itself about 20 times a second.
        for (long i = 0; i < count; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (!task.cancelled && task.next <= currentTick) {
                    task.next += task.period;
                    task.runnable.run();
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(task);
        return task;
    }

    public StandInPlayer player(String name) {
        return players.stream().filter(player -> player.name.equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player named " + name));
    }

    public WorldImpl world(String name) {
        return worlds.computeIfAbsent(name, WorldImpl::new);
    }

    private static Location location(World world, String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    public List<StandInPlayer> getOnlinePlayers() {
        return players;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    @Override
    public double[] getTPS() {
        // Every entry is the one typed value, so the three figures always agree; on a Paper server
        // they are separate averages over the last 1, 5 and 15 minutes.
        return new double[] {tps, tps, tps};
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String name) {
        // The console passes every check here, while on a server a permission declared with a
        // false default is withheld even from operators.
        return true;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // getMethods lists only public methods, so a non-public method marked with EventHandler is
        // never registered here, though Bukkit also registers declared non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Registered(listener, method));
            }
        }
    }

    /** Hands the event to every registered handler that takes its type. */
    public void callEvent(Object event) {
        for (Registered handler : handlers) {
            // Handlers run in registration order for every event, with no sorting by EventPriority
            // and no skipping of cancelled events for ignoreCancelled handlers.
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException e) {
                    // A failing handler aborts the dispatch and reaches the console as an error,
                    // whereas Bukkit logs the exception and goes on with the other handlers.
                    throw new IllegalStateException("Event handler failed", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private record Registered(Listener listener, Method method) {
    }

    public static class Task implements org.bukkit.scheduler.BukkitTask {
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    public static class WorldImpl implements World {
        final String name;
        final List<LivingEntity> entities = new ArrayList<>();

        WorldImpl(String name) {
            this.name = name;
        }

        @Override
        public List<LivingEntity> getLivingEntities() {
            return new ArrayList<>(entities);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A living entity: players have a movement speed of 0.1 and no follow range, other mobs 0.25 and 32. */
    public static class Mob implements LivingEntity {
        final int id;
        final EntityType type;
        final WorldImpl world;
        final Location location;
        final String customName;
        private final UUID uniqueId = UUID.randomUUID();
        private final Map<Attribute, Double> attributes = new EnumMap<>(Attribute.class);
        private final Map<String, List<MetadataValue>> metadata = new TreeMap<>();
        private boolean ai = true;

        Mob(int id, EntityType type, WorldImpl world, Location location, String customName) {
            this.id = id;
            this.type = type;
            this.world = world;
            this.location = location;
            this.customName = customName;
            // Every non-player type gets the same speed and follow range, while in the game these
            // base values differ from one entity type to another.
            attributes.put(Attribute.GENERIC_MOVEMENT_SPEED, type == EntityType.PLAYER ? 0.1 : 0.25);
            if (type != EntityType.PLAYER) attributes.put(Attribute.GENERIC_FOLLOW_RANGE, 32.0);
        }

        @Override
        public EntityType getType() {
            return type;
        }

        @Override
        public UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public String getCustomName() {
            return customName;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        /** Nothing takes damage in the stand-in, so an entity is valid while its world holds it. */
        @Override
        public boolean isValid() {
            return world.entities.contains(this);
        }

        @Override
        public boolean isDead() {
            // Entities never die here; a real entity reports true once killed.
            return false;
        }

        @Override
        public AttributeInstance getAttribute(Attribute attribute) {
            if (!attributes.containsKey(attribute)) return null;
            return new AttributeInstance() {
                @Override
                public double getBaseValue() {
                    return attributes.get(attribute);
                }

                @Override
                public void setBaseValue(double value) {
                    attributes.put(attribute, value);
                }
            };
        }

        @Override
        public boolean hasAI() {
            return ai;
        }

        @Override
        public void setAI(boolean ai) {
            this.ai = ai;
        }

        @Override
        public void setMetadata(String key, MetadataValue value) {
            removeMetadata(key, value.getOwningPlugin());
            metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        @Override
        public List<MetadataValue> getMetadata(String key) {
            return new ArrayList<>(metadata.getOrDefault(key, List.of()));
        }

        @Override
        public boolean hasMetadata(String key) {
            return !getMetadata(key).isEmpty();
        }

        @Override
        public void removeMetadata(String key, Plugin owningPlugin) {
            List<MetadataValue> values = metadata.get(key);
            if (values != null) values.removeIf(value -> value.getOwningPlugin() == owningPlugin);
            if (values != null && values.isEmpty()) metadata.remove(key);
        }

        @Override
        public String toString() {
            Map<String, String> shown = new TreeMap<>();
            metadata.forEach((key, values) -> shown.put(key, values.get(0).asString()));
            return "#" + id + " " + type + (customName == null ? "" : " '" + customName + "'") + " in " + world + " at " + location
                    + ": follow range " + attributes.get(Attribute.GENERIC_FOLLOW_RANGE) + ", speed " + attributes.get(Attribute.GENERIC_MOVEMENT_SPEED)
                    + ", AI " + (ai ? "on" : "off") + (shown.isEmpty() ? "" : ", metadata " + shown);
        }
    }

    /** A player: an op has every permission, any other player none. */
    public class StandInPlayer extends Mob implements Player {
        final String name;
        final boolean op;
        private final Chest own = new Chest(36, "Crafting");
        View view = new View(own);

        StandInPlayer(int id, String name, boolean op, WorldImpl world, Location location) {
            super(id, EntityType.PLAYER, world, location, null);
            this.name = name;
            this.op = op;
        }

        @Override
        public void sendMessage(String message) {
            print("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Any permission resolves to the op flag alone, while Bukkit also honours a
            // permission's declared default and grants from plugins, so non-ops can hold some
            // permissions and ops can lack some.
            return op;
        }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            view = new View((Chest) inventory);
            print(name + " now sees '" + view.getTitle() + "'");
            return view;
        }

        @Override
        public void closeInventory() {
            view = new View(own);
            print(name + " closed the inventory");
        }
    }

    public static class View extends InventoryView {
        final Chest top;

        View(Chest top) {
            this.top = top;
        }

        @Override
        public String getTitle() {
            return top.title;
        }
    }

    public static class Chest implements Inventory {
        final String title;
        private final ItemStack[] items;

        public Chest(int size, String title) {
            this.title = title;
            this.items = new ItemStack[size];
        }

        @Override
        public int getSize() {
            return items.length;
        }

        @Override
        public ItemStack getItem(int index) {
            return items[index];
        }

        @Override
        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }
    }

    /** An item's name, lore and plugin data. */
    public static class Meta implements ItemMeta, PersistentDataContainer {
        private String displayName;
        private List<String> lore;
        private final Map<String, Object> data = new LinkedHashMap<>();

        public Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.lore = lore;
            copy.data.putAll(data);
            return copy;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : List.copyOf(lore);
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return this;
        }

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            // The type is ignored and the value is stored as given; Bukkit converts it through the
            // type to a primitive before storing it.
            data.put(key.toString(), value);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            // Only the key is checked, while Bukkit's has(key, type) is false when the stored
            // value is of another primitive type.
            return data.containsKey(key.toString());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            // The stored value is returned with an unchecked cast, so a type that does not match
            // fails later at the caller, instead of throwing IllegalArgumentException here as
            // Bukkit does.
            return (C) data.get(key.toString());
        }

        @Override
        public String toString() {
            return "'" + displayName + "'" + (lore == null ? "" : " " + lore) + (data.isEmpty() ? "" : " " + data);
        }
    }
}
