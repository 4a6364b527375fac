// Stand-in for FML's mod loading: a plain host for the mod, not NeoForge.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Finds the mods on the class path the way FML does (a META-INF/neoforge.mods.toml at the root of a jar or
 * folder), constructs each @Mod class with its mod bus, registers every @EventBusSubscriber class on its
 * bus, and posts the mod-bus setup events in the game's order. Loads once per JVM, as the game does.
 */
public final class ModLoader {
    private static final List<Path> ROOTS = new ArrayList<>();
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static Dist dist;

    static {
        // The event bus logs through Log4j; without an implementation present, use its simple console logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private ModLoader() {}

    /** The folders (or opened jars) of the loaded mods. */
    public static List<Path> modRoots() {
        if (ROOTS.isEmpty()) ROOTS.addAll(findRoots());
        return Collections.unmodifiableList(ROOTS);
    }

    public static synchronized void load(Dist side) {
        if (dist != null) return;
        dist = side;
        Bootstrap.bootStrap();
        for (Path root : modRoots()) {
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            MOD_BUSES.add(modBus);
            List<Class<?>> classes = classesIn(root);
            for (Class<?> c : classes) if (c.isAnnotationPresent(Mod.class)) construct(c, modBus);
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                // The modid element is ignored: every subscriber goes to the bus of the root it
                // was found in, whereas FML picks the bus of the named mod.
                if (sub == null || !List.of(sub.value()).contains(side)) continue;
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }
        // Only these five registries get a RegisterEvent; FML posts one for every registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.ENTITY_TYPE, NeoForgeRegistries.ATTACHMENT_TYPES)) {
            postModBus(new RegisterEvent(registry));
        }
        // No other setup events are posted, while FML also posts events such as
        // FMLCommonSetupEvent.
        postModBus(new EntityAttributeCreationEvent());
        postModBus(new RegisterPayloadHandlersEvent());
    }

    /** Posts a setup event on every mod's bus. */
    public static <T extends Event & IModBusEvent> void postModBus(T event) {
        for (IEventBus bus : MOD_BUSES) bus.post(event);
    }

    private static void construct(Class<?> c, IEventBus modBus) {
        try {
            for (Constructor<?> k : c.getConstructors()) {
                // Only a constructor taking just the mod bus, or a no-argument one, is used; FML
                // also accepts a ModContainer and a Dist among the parameters.
                if (k.getParameterCount() == 1 && k.getParameterTypes()[0] == IEventBus.class) {
                    k.newInstance(modBus);
                    return;
                }
            }
            c.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + c.getName(), e);
        }
    }

    private static List<Path> findRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                if (url.getProtocol().equals("jar")) {
                    Path jar = Path.of(new URI(url.getPath().substring(0, url.getPath().indexOf("!/"))));
                    roots.add(FileSystems.newFileSystem(jar, Map.of()).getPath("/"));
                } else {
                    roots.add(Path.of(url.toURI()).getParent().getParent());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    private static List<Class<?>> classesIn(Path root) {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class") && !p.toString().contains("module-info")).toList()) {
                String name = root.relativize(f).toString().replace('\\', '/').replace('/', '.');
                out.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ModLoader.class.getClassLoader()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
