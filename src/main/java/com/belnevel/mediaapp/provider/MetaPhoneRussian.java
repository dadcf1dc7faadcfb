package com.belnevel.mediaapp.provider;

import java.util.Locale;

/**
 * Russian metaphone: a phonetic key for Cyrillic text, so that names spoken and spelled in
 * different ways compare equal. Letters other than Cyrillic ones are dropped; the key is "" when
 * nothing is left.
 */
public class MetaPhoneRussian {

    /**
     * VOICED and DEVOICED pair by index, Б with П, В with Ф and so on; keep both the same length
     * and order.
     */
    private static final String VOICED = "БВГДЖЗ";
    private static final String DEVOICED = "ПФКТШС";
    private static final String VOICELESS = "ПФКТШСХЦЧЩ";

    public String encode(String text) {
        if (text == null)
            return "";

        // Upper-case Cyrillic letters only; the hard and soft signs are not sounded.
        StringBuilder letters = new StringBuilder();
        // Ё lies outside the code range А..Я, so it is tested on its own.
        for (char c : text.toUpperCase(new Locale("ru")).toCharArray()) {
            if (((c >= 'А' && c <= 'Я') || c == 'Ё') && c != 'Ъ' && c != 'Ь')
                letters.append(c);
        }

        // Vowels: the iotated pairs sound as И, then the vowels fold into А, И and У.
        String s = letters.toString().replace("ЙО", "И").replace("ИО", "И").replace("ЙЕ", "И").replace("ИЕ", "И");
        StringBuilder vowels = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case 'О': case 'Ы': case 'Я': vowels.append('А'); break;
                case 'Е': case 'Ё': case 'Э': vowels.append('И'); break;
                case 'Ю': vowels.append('У'); break;
                default: vowels.append(c);
            }
        }

        // Consonants: a voiced one is devoiced at the end and before a voiceless one.
        StringBuilder consonants = new StringBuilder();
        for (int i = 0; i < vowels.length(); i++) {
            char c = vowels.charAt(i);
            int voiced = VOICED.indexOf(c);
            boolean last = i == vowels.length() - 1;
            // The last test comes first, so charAt(i + 1) is never past the end. The next letter
            // is seen before its own devoicing: ЗДК gives ЗТК.
            if (voiced >= 0 && (last || VOICELESS.indexOf(vowels.charAt(i + 1)) >= 0))
                c = DEVOICED.charAt(voiced);
            consonants.append(c);
        }

        // ТС (from ТС and ДС) sounds as Ц; a repeated sound counts once.
        String sounds = consonants.toString().replace("ТС", "Ц");
        // Example: ЛОДСА gives ЛАДСА after the vowels, ЛАТСА after devoicing, then ЛАЦА.
        StringBuilder key = new StringBuilder();
        for (char c : sounds.toCharArray()) {
            if (key.length() == 0 || key.charAt(key.length() - 1) != c)
                key.append(c);
        }
        return key.toString();
    }
}
