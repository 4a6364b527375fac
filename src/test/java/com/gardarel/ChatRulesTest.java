/*
 * Tests the chat voice through play: a line is said, ticks pass, and the answer is taken from the
 * output by matching the gray "<???>" chat line. The tests cover whole-word matching, the order of
 * the rules, the cooldown after an answer, quiet day cycles, a name that matches anywhere in a
 * word, and whole-word matching for an advancement.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.director.DayPlan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** What the voice in the chat answers, and when it keeps still. */
class ChatRulesTest extends GameTest {
    private static final List<String> SHADOW = List.of("Always around.", "A memory.", "Don't say that.");

    /** Says the text, waits, and returns the answer heard, or "" if none. */
    private String answer(String text, int ticks) {
        return reply(play("chat " + text, "wait " + ticks));
    }

    private static String reply(String out) {
        // Only the first answer in the output is returned; an empty string means no answer came.
        Matcher m = Pattern.compile("chat: \\[gray\\] <\\?\\?\\?> (.*)").matcher(out);
        return m.find() ? m.group(1) : "";
    }

    @Test
    void wholeWordsInRuleOrderThenACooldown() {
        play("/gardarel stage 1");
        // "shadows" is not the whole word "shadow", so no rule answers it.
        assertEquals("", answer("shadows everywhere", 120));
        // The shadow rule comes before integrity, whatever the order of the words.
        assertEquals("", answer("integrity shadow", 39));
        assertTrue(SHADOW.contains(reply(play("wait 60"))));
        // 99 ticks after the answered line: still within its 400.
        assertEquals("", answer("entity 303", 120));
        // The 39 + 60 + 120 ticks already waited plus 181 make 400 since the answered line, so the
        // next line can be answered.
        play("wait 181");
        assertTrue(List.of("A monster.", "A glitch.", "A mistake.", "Not what he was meant to be.")
                .contains(answer("integrity", 100)));
    }

    @Test
    void quietCyclesGiveNoAnswer() {
        play("/gardarel stage 1");
        long cycle = 1;
        // Cycles start at 2, so the day time runs 36000, 60000 and so on, halfway through each
        // day, until the day plan marks one as quiet.
        do level().setDayTime(++cycle * 24000L - 12000L); while (!DayPlan.get(level(), player()).quiet);
        assertEquals("", answer("shadow", 120));
    }

    @Test
    void herobrineAnywhereOutranksTheRules() {
        play("/gardarel stage 1");
        // The name is buried inside "myherobrinesword" and still triggers, unlike the whole-word
        // rules.
        String out = play("chat shadow of myherobrinesword", "wait 200");
        assertTrue(out.contains("chat: [yellow] Herobrine joined the game"), out);
        assertTrue(List.of("Him.", "A legend.", "Always watching.").contains(reply(out)), out);
    }

    @Test
    void creeperAdvancementNeedsTheWholeWord() {
        // "creepers" and "creeperkin" do not count, while "Creeper!" does, so capital letters and
        // trailing punctuation do not block a match.
        assertFalse(play("chat creepers and creeperkin").contains("[Aw Man]"));
        assertTrue(play("chat a Creeper!").contains("advancement: [Aw Man]"));
    }
}
