/* Each job through the plug-in as the stand-in server loads it, then the rules the jobs rest on. */
package org.solretra;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.ConsoleServer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

final class SolreTraTest {
    /* Plug-ins that stand for others. */
    public static final class Other extends JavaPlugin { }
    public static final class BcRp extends JavaPlugin {
        static String tag;
        public String identityTag(UUID id) { return tag; }
        public String factionTag(UUID id) { return "[Guild]"; }
    }

    @TempDir Path folder;
    private final List<String> got = new ArrayList<>();
    private ConsoleServer server;

    /* Loads the plugin.yml texts given, then SolreTra's own, and enables them. */
    private void start(String... descriptors) throws Exception {
        server = new ConsoleServer(folder.toFile(), got::add);
        ClassLoader loader = getClass().getClassLoader();
        for (String yml : descriptors) server.load(new ByteArrayInputStream(yml.getBytes(UTF_8)), loader);
        server.load(loader.getResourceAsStream("plugin.yml"), loader);
        server.enable();
    }
    private static String plugin(String name, Class<?> main) { return "name: " + name + "\nmain: " + main.getName() + "\n"; }
    private void type(String... lines) { got.clear(); for (String line : lines) server.type(line); }
    /* What one receiver got; components as legacy text, less codes overridden at once. */
    private String to(String name) {
        return got.stream().filter(line -> line.startsWith(name + ": ")).map(line -> line.substring(name.length() + 2))
                .map(line -> line.startsWith("{") ? ComponentSerializer.deserialize(line).toLegacyText().replaceAll("(§.)+(?=§[0-9a-f])", "") : line)
                .collect(joining("\n"));
    }
    private Path config() { return folder.resolve("plugins/SolreTra/config.yml"); }
    /* The owner edits config.yml and reloads it from the console. */
    private void edit(String from, String to) throws Exception {
        assertTrue(Files.readString(config()).contains(from));
        Files.writeString(config(), Files.readString(config()).replace(from, to));
        server.type("/solretra reload");
    }

    @Test void enableWritesTheConfigAndRegistersTheListenerAndEightCommands() throws Exception {
        start();
        assertEquals(List.of("INFO [SolreTra] SolreTra enabled."), got);
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8), Files.readString(config()));
        type("join Alex", "Alex: hi", "/me a", "/do a", "/try a", "/s a", "/whisper a", "/ooc a", "/roll", "/solretra");
        assertFalse(to("Alex").contains("<Alex>"));
        assertEquals("Players only.\n".repeat(7) + "/solretra reload (solretra.admin)", to("CONSOLE"));
    }

    @Test void localChatReachesWhoCanSeeTheSenderWithinTheRadius() throws Exception {
        start();
        type("join Alex", "join Bob world 0 64 58", "join Cy world 60 64 0", "join Dee nether 0 64 0", "join Eve", "hide Eve Alex", "Alex: hello");
        assertTrue(to("Alex").contains("§7Alex§7: §fhello") && to("Bob").contains("§7Alex§7: §fhello"));
        assertEquals("", to("Cy") + to("Dee") + to("Eve"));
        assertTrue(got.contains("INFO [SolreTra] [local] Alex: hello"));
        type("Dee: anyone?");
        assertTrue(to("Dee").endsWith("\n§7Nobody hears you."));
    }

    @Test void globalChatReachesAnyWorldWithNoNobodyHeardNotice() throws Exception {
        start();
        type("join Alex", "join Cy nether 9000 64 0", "Alex: !hi", "hide Cy Alex", "Alex: !again");
        assertEquals("§6[Global] §7Alex§7: §fhi§f", to("Cy"));
        assertFalse(to("Alex").contains("Nobody"));
    }

    @Test void chatChecksRefuseEmptyAndLongLinesAndCleanTheText() throws Exception {
        start();
        type("join Alex", "Alex: !", "Alex: " + "x".repeat(257), "Alex: a§cb\u0007c ");
        assertTrue(to("Alex").startsWith("§cMessage cannot be empty.\n§cMessage is too long.\n"));
        assertTrue(got.contains("INFO [SolreTra] [local] Alex: a cbc"));
    }

    @Test void cooldownRefusesRepeatsUnlessBypassedAndQuittingClearsIt() throws Exception {
        start();
        edit("cooldown-ms: 0", "cooldown-ms: 60000");
        type("join Alex", "join Bob", "op Bob", "Alex: one", "Alex: two", "Alex: /me three", "Bob: four", "Bob: five", "quit Alex", "join Alex", "Alex: back");
        assertTrue(to("Alex").matches("(?s).*one.*Please wait.*Please wait.*four.*five.*back.*"));
        assertFalse(to("Alex").contains("two") || to("Alex").contains("three"));
    }

    @Test void chatIsLeftToChatVirambleWhileItIsEnabled() throws Exception {
        start(plugin("ChatViramble", Other.class));
        type("join Alex", "join Bob", "Alex: hi");
        assertEquals("<Alex> hi", to("Bob"));
    }

    @Test void meDoAndOocUseTheirOwnFormats() throws Exception {
        start();
        type("join Alex", "Alex: /me waves", "Alex: /do rain falls", "Alex: /ooc brb", "Alex: /ooc");
        assertTrue(to("Alex").matches("(?s).*§d\\* §dAlex§d §dwaves.*§e\\* §erain falls§e \\(§eAlex.*§8\\[OOC] §7Alex§7: §fbrb.*\n/ooc <message>"));
    }

    @Test void tryAppendsTheResultInItsOwnColour() throws Exception {
        start();
        type("join Alex", "Alex: /try open the§c door");
        assertTrue(to("Alex").matches("(?s).*tries to §dopen the c door (§a\\(success\\)|§c\\(failure\\)).*"), to("Alex"));
    }

    @Test void shoutReachesThreeTimesTheRadiusAndCostsFood() throws Exception {
        start();
        edit("food-cost: 1", "food-cost: 20");
        type("join Alex", "join Fay world 174 64 0", "join Gus world 175 64 0", "Alex: /s hey", "Alex: /s again");
        assertTrue(to("Fay").contains("§cAlex§c shouts: §fhey") && to("Gus").isEmpty());
        assertTrue(to("Alex").endsWith("\n§cYou are too hungry to shout."));
    }

    @Test void whisperReachesAQuarterOfTheRadius() throws Exception {
        start();
        type("join Alex", "join Ben world 14 64 0", "join Cal world 15 64 0", "Alex: /whisper psst");
        assertTrue(to("Ben").contains("§8Alex§8 whispers: §7psst") && to("Cal").isEmpty());
    }

    @Test void rollSendsANumberFromOneToAHundred() throws Exception {
        start();
        type("join Alex", "Alex: /roll", "Alex: /roll 5");
        assertTrue(to("Alex").matches("(?s).*rolls §f([1-9][0-9]?|100)§f\n.*\n/roll"), to("Alex"));
    }

    @Test void reloadIsForAdminsAndAppliesAtOnce() throws Exception {
        start();
        Files.writeString(config(), Files.readString(config()).replace("'&7%", "'&2%"));
        type("join Alex", "Alex: /solretra reload", "/solretra foo", "op Alex", "Alex: /solretra reload", "Alex: hi");
        assertEquals("/solretra reload (solretra.admin)", to("CONSOLE"));
        assertTrue(to("Alex").startsWith("/solretra reload (solretra.admin)\n§aSolreTra configuration reloaded.\n") && to("Alex").contains("§2Alex"));
    }

    @Test void commandsNeedTheirPermissionAndFeature() throws Exception {
        start(plugin("Perms", Other.class) + "permissions:\n  solretra.me:\n    default: false\n");
        edit("  do: true", "  do: false");
        type("join Alex", "Alex: /me waves", "Alex: /do rain");
        assertEquals("§cYou do not have permission.\n§cThis feature is disabled.", to("Alex"));
    }

    @Test void mentionsAreHighlightedForTheirListenerWithEffects() throws Exception {
        start();
        type("join Alex", "join Bob world 10 64 0", "Alex: hello @BOB and @alex");
        assertTrue(to("Bob").contains("§d@BOB§f and @alex") && to("Alex").contains("§fhello @BOB and §d@alex"));
        assertTrue(to("Bob").endsWith("\nsound entity.experience_orb.pickup 1.0 1.0 at world 10.0 64.0 0.0\nparticles HEART x3 at world 10.0 66.0 0.0"));
        assertFalse(to("Alex").contains("sound"));
    }

    @Test void hoverShowsNameAndWorldAndFormatColoursCarryOver() throws Exception {
        start();
        edit("&bPlayer: &f%player%", "%player% of %world%");
        edit("'&7%player%: &f", "'&c&l%player% &o");
        type("join Alex", "Alex: hi");
        assertTrue(got.get(0).contains("\"show_text\",\"contents\":[{\"text\":\"Alex of world\"}]"));
        assertTrue(to("Alex").contains("§c§lAlex§c§l §c§l§ohi"), to("Alex"));
        edit("hover:\n  enabled: true", "hover:\n  enabled: false");
        type("Alex: hi");
        assertFalse(got.get(0).contains("hoverEvent"));
    }

    @Test void bcRpIdentityTagStandsBeforeTheNameOrAtItsPlaceholder() throws Exception {
        start(plugin("BcRP", BcRp.class));
        BcRp.tag = "[Knight]";
        type("join Alex", "Alex: hi");
        assertTrue(ChatColor.stripColor(to("Alex")).startsWith("[Knight] Alex: hi"));
        edit("'&7%player%: ", "'&7%player%: %bcrp%");
        type("Alex: hi");
        assertTrue(ChatColor.stripColor(to("Alex")).startsWith("Alex: [Knight] hi"));
    }

    @Test void cooldownRunsFromTheLastAcceptedMessageAndARefusedShoutCostsNoFood() throws Exception {
        start();
        edit("cooldown-ms: 0", "cooldown-ms: 1000");
        edit("food-cost: 1", "food-cost: 10");
        type("join Alex", "Alex: /s one");
        Thread.sleep(600);
        type("Alex: /s two");
        assertEquals("§cPlease wait before sending another message.", to("Alex"));
        Thread.sleep(600);
        type("Alex: /s three");
        assertTrue(to("Alex").contains("three"));
    }

    @Test void mentionsMatchWholeNamesAndAnUnknownParticleStillLetsTheTitleRun() throws Exception {
        start();
        edit("type: HEART", "type: NOPE");
        edit("enabled: false", "enabled: true");
        type("join Alex", "join Bob", "Bob: @Alexander x@Alex", "Bob: hi @alex!");
        assertTrue(to("Alex").matches("(?s)[^\n]*§f@Alexander x@Alex[^\n]*\n[^\n]*§d@alex§f!.*\ntitle  / §dBob mentioned you"), to("Alex"));
        assertTrue(got.contains("WARNING [SolreTra] Invalid mention particle type."));
    }

    @Test void bcRpNullOrEmptyIdentityTagAddsNothing() throws Exception {
        start(plugin("BcRP", BcRp.class));
        server.type("join Alex");
        for (String tag : new String[]{null, ""}) {
            BcRp.tag = tag;
            type("Alex: hi");
            assertTrue(ChatColor.stripColor(to("Alex")).startsWith("Alex: hi"));
        }
    }
}
