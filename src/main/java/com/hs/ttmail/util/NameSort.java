/*
 * Orders contacts by spelling name with an English Collator; when two names differ only in case,
 * the one with upper-case letters comes first.
 */
package com.hs.ttmail.util;

import com.hs.ttmail.vo.ContactVo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class NameSort implements Comparator<ContactVo> {

    /**
     * Shared by every NameSort; the case check below relies on this collator reporting "abc" and
     * "Abc" as different, which its default strength does.
     */
    private static Collator collator = Collator.getInstance(Locale.ENGLISH);

    @Override
    public int compare(ContactVo object1, ContactVo object2) {
        if (object1.getSpellingName() == null || object2.getSpellingName() == null) {
            // 这里我选了0，其实如果非要精确2个name，那就要分别判断了，确定null出现在哪个上，然后给出返回值
            return 0;
        } else {
            // 忽略大小写相同时，含大写字母的排在前面
            if (collator.compare(object1.getSpellingName().toLowerCase(), object2.getSpellingName()
                    .toLowerCase()) == 0) {
                // Each flag is true when lowercasing changes the name. With "Bob" and "bob",
                // upper1 is true and upper2 is false, so the result is -1 and "Bob" sorts first.
                boolean upper1 = collator.compare(object1.getSpellingName().toLowerCase(),
                        object1.getSpellingName()) != 0;
                boolean upper2 = collator.compare(object2.getSpellingName().toLowerCase(),
                        object2.getSpellingName()) != 0;
                if (upper1 != upper2)
                    return upper1 ? -1 : 1;
            }
            return collator.compare(object1.getSpellingName(), object2.getSpellingName());
        }

    }

}
