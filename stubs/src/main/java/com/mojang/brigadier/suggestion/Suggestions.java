// Stand-in for Brigadier: the completions gathered for one argument.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Plain strings; Brigadier keeps Suggestion objects and a text range.
 */
public record Suggestions(List<String> list) {
}
