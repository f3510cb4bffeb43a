package com.alibaba.mobileim.ui.chat.task;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds goods links in messages: the patterns of the raw resource aliwx_itemmatch (one a line, the
 * item id their first group) name a goods item, whose title, price and picture the IM server
 * answers at "item/" + its id (JSON, in GBK).
 */
public class TaobaoItemUrlMatch {
	private static final String TAG = "TaobaoItemUrlMatch";
	private final List<Pattern> patterns = new ArrayList<Pattern>();

	/** Reads the patterns, once. */
	public synchronized void init() {
		// Patterns already read make this return at once; a failed or empty read leaves the list
		// empty, so the next call reads again.
		if (!patterns.isEmpty()) {
			return;
		}
		int id = YWChannel.getIdByName("raw", "aliwx_itemmatch");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(YWChannel.getApplication().getResources()
					.openRawResource(id), "UTF-8"));
			try {
				for (String line; (line = reader.readLine()) != null;) {
					// Blank lines are skipped, and each line is trimmed, so no pattern starts or
					// ends with a space.
					if (line.trim().length() > 0) {
						patterns.add(Pattern.compile(line.trim()));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// Patterns added before the failure stay in the list.
			WxLog.w(TAG, e);
		}
	}

	/** The url of the item info of the first goods link in text; "" when it has none. */
	public synchronized String matchItemUrl(String text) {
		// Patterns are tried in file order, and the first that matches wins even if a later one
		// matches earlier in text.
		for (Pattern pattern : patterns) {
			Matcher matcher = pattern.matcher(text);
			if (matcher.find()) {
				// Every pattern needs a first group, since it is the item id added to the url.
				return HttpChannel.getServerUrl() + "/item/" + matcher.group(1);
			}
		}
		// Before init, or with no match, the answer is "".
		return "";
	}
}
