package com.mivorio.dev245803.app282511;

import com.xml.parser.rules.RuleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the parser's rule list from a FeedRules set: the item element saves a row, every other
 * field of the map is a text rule.
 */
final class ParserRegistry {
	static void addTextRule(ArrayList arraylist, String field, String path) {
		arraylist.add(new ElementTextHandler(RuleType.CHARACTER, path, null, field));
	}

	/**
	 * includeImages adds the media rules (with the group thumbnail when youTube is set, and
	 * media:content when mediaContent is set); youTube adds the media:group rules.
	 */
	void addRules(ArrayList arraylist, FeedRules rules, boolean includeImages, boolean youTube, boolean mediaContent) {
		for (Iterator it = rules.getFieldMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if ("ITEM".equals(entry.getKey())) {
				arraylist.add(new EntrySaver(this, RuleType.TAG, (String) entry.getValue()));
			}
			else {
				addTextRule(arraylist, (String) entry.getKey(), (String) entry.getValue());
			}
		}
		rules.addExtraRules(arraylist);
		if (includeImages) {
			rules.addMediaRules(arraylist, youTube, mediaContent);
		}
		if (youTube) {
			rules.addGroupRules(arraylist);
		}
	}
}
