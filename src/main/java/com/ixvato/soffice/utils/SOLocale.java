package com.ixvato.soffice.utils;

import android.content.res.Resources;

import java.util.Locale;

import static com.ixvato.soffice.sjinterface.impl.SJInterface.eSO_LOCALE_TYPE.*;

/**
 * Maps a Java Locale to the integer locale codes used by the library.
 */
public class SOLocale {

    /**
     * getLocaleType compares against string literals, not these constants, so editing a constant
     * here does not change the mapping.
     */
    public class LocaleStr {
        //////////////////////////////////////////////////
        //===========  Language Info String
        //////////////////////////////////////////////////
        public static final String STR_US_ENGLISH = "en_US";
        public static final String STR_UK_ENGLISH = "en";
        public static final String STR_ARABIC = "ar";
        public static final String STR_BULGARIAN = "bg";
        public static final String STR_S_CHINESE = "zh_CN";
        public static final String STR_T_CHINESE_TW = "zh_TW";
        public static final String STR_T_CHINESE_HK = "zh_HK";
        public static final String STR_CHINESE = "zh";
        public static final String STR_CROATIAN = "hr";
        public static final String STR_CZECH = "cs";
        public static final String STR_DANISH = "da";
        public static final String STR_DUTCH = "nl";
        public static final String STR_DUTCH_BELGIUM = "nl_BE";
        public static final String STR_ENGLISH_IRELAND = "en_IE";
        public static final String STR_ENGLISH_CANADA = "en_CA";
        public static final String STR_FINNISH = "fi";
        public static final String STR_FRENCH = "fr";
        public static final String STR_FRENCH_BELGIUM = "fr_BE";
        public static final String STR_FRENCH_SWITZERLAND = "fr_CH";
        public static final String STR_GERMAN = "de";
        public static final String STR_GERMAN_SWITZERLAND = "de_CH";
        public static final String STR_GREEK = "el_GR";
        public static final String STR_ITALIAN = "it";
        public static final String STR_ITALIAN_SWITZERLAND = "it_CH";
        public static final String STR_JAPANESE = "ja";
        public static final String STR_KOREAN = "ko";
        public static final String STR_MACEDONIAN_FYROM = "mk";
        public static final String STR_NORWEGIAN = "no";
        public static final String STR_POLISH = "pl";
        public static final String STR_PORTUGUESE = "pt";
        public static final String STR_ROMANIAN = "ro";
        public static final String STR_RUSSIAN = "ru";
        public static final String STR_SERBIAN = "sr";
        public static final String STR_SPANISH = "es";
        public static final String STR_SPANISH_MEXICO = "es_MX";
        public static final String STR_SWEDISH = "sv";
        public static final String STR_TURKISH = "tr";
        public static final String STR_ENGLISH_AUSTRAILIA = "en_AU";
        public static final String STR_CANADIAN_FRENCH = "fr_CA";
        public static final String STR_BRAZILIAN_PORTUGUESE = "pt_BR";
        /**
         * Hebrew is listed under both "iw" and "he"; getLocaleType gives them different codes (27
         * and 50).
         */
        public static final String STR_HEBREW = "iw";
        public static final String STR_HEBREW2 = "he";
        public static final String STR_RUSSIAN_ISRAEL = "ru_IL";
        public static final String STR_HUNGARIAN = "hu";
        public static final String STR_SPANISH_SA = "es_SA";
        public static final String STR_THAI = "th";
        public static final String STR_SLOVAK = "sk";
        public static final String STR_SLOVENIAN = "sl";
        /**
         * "in" and "id" both map to code 52 in getLocaleType.
         */
        public static final String STR_INDONESIA = "in";
        public static final String STR_INDONESIA_1 = "id";
        public static final String STR_ICELANDIC = "is";
        public static final String STR_ESTONIAN = "et";
        public static final String STR_LITHUANIAN = "lt";
        public static final String STR_LATVIAN = "lv";
        public static final String STR_UKRAINIAN = "uk";
        public static final String STR_VIETNAMESE = "vi";
        public static final String STR_MALAY = "ms";
        public static final String STR_FARSI = "fa";
        public static final String STR_KAZAKHSTAN = "kk";

    }

    /**
     * The first two characters pick the language. For some languages the whole toString() is then
     * compared for regional variants; for Chinese, the country alone. Matches are exact and ignore
     * case, so in the other languages any script or variant suffix after language_country falls
     * back to the language default. The locale string must have at least two characters, or
     * substring throws StringIndexOutOfBoundsException.
     */
    public static int getLocaleType(Locale locale) {

        // This is also the result for unlisted languages and for English regions other than US,
        // AU, CA and IE, so en_GB returns 34.
        int nLocale = _LOCALE_US_ENGLISH; // 기본 US_ENGLISH

        // locale.toString() 함수를 이용하면, language + region + country code를 모두 적어 놓기 때문에  이 스크립트 상수들을 유의미하게 사용할수 있다.
        String strLocaleCode = locale.toString();

        if (strLocaleCode != null) {
            // 가장 기본적인 2글자를 우선 알려온다.
            String strKey = strLocaleCode.substring(0, 2);

            if (strKey.compareToIgnoreCase("ko") == 0) {// 한국어(Korean) || 한국(Korea)
                nLocale = _LOCALE_KOREAN;
            } else if (strKey.compareToIgnoreCase("zh") == 0) {// 중국어(Chinese)
                if (locale.getCountry().compareToIgnoreCase("TW") == 0) {//대만어(台灣話(타이완화))  || 중국(中国),대만/(臺灣) 
                    nLocale = _LOCALE_T_CHINESE_TW;
                } else if (locale.getCountry().compareToIgnoreCase("HK") == 0) {//홍콩어(Hong kong language) => PC 의 LANG_CHINESE_HONGKONG에 해당  || 홍콩(香港) 
                    nLocale = _LOCALE_T_CHINESE_HK;
                } else
                    nLocale = _LOCALE_S_CHINESE; // 중국어 LANG_CHINESE  간체
            } else if (strKey.compareToIgnoreCase("pt") == 0) {// 포르투갈어( 葡萄牙 ) ||포르투갈(port)
                if (strLocaleCode.compareToIgnoreCase("pt_BR") == 0) {//브라질(Brazil) || 브라질 포르투갈어(Brazillian portugal) => PC 의 LANG_PORTUGUESE_BRAZILIAN 에 해당
                    nLocale = _LOCALE_BRAZILIAN_PORTUGUESE;
                } else
                    nLocale = _LOCALE_PORTUGUESE;
            } else if (strKey.compareToIgnoreCase("es") == 0) {//스페인어(Spanish) ||스페인(Spain)
                if (strLocaleCode.compareToIgnoreCase("es_MX") == 0) {//멕시코(Mexico) ||스페인어(Spanishspoken Mexico) => PC 의 LANG_SPANISH_MEXICAN 에 해당
                    nLocale = _LOCALE_SPANISH_MEXICO;
                } else if (strLocaleCode.compareToIgnoreCase("es_SA") == 0) {// es_SA
                    nLocale = _LOCALE_SPANISH_SA;
                } else
                    nLocale = _LOCALE_SPANISH;
            } else if (strKey.compareToIgnoreCase("fr") == 0) {//프랑스어 ||프랑스(Frence)
                if (strLocaleCode.compareToIgnoreCase("fr_CA") == 0) {//캐나다 ||프랑스어
                    nLocale = _LOCALE_CANADIAN_FRENCH;
                } else if (strLocaleCode.compareToIgnoreCase("fr_CH") == 0) {//프랑스계 스위스(French of Switzerland)
                    nLocale = _LOCALE_FRENCH_SWITZERLAND;
                } else if (strLocaleCode.compareToIgnoreCase("fr_BE") == 0) {//프랑스계 벨기에 (French Belgium)
                    nLocale = _LOCALE_FRENCH_BELGIUM;
                } else
                    nLocale = _LOCALE_FRENCH; // || 프랑스어 (France, Monoco  및  기타 지역 national)
            } else if (strKey.compareToIgnoreCase("nl") == 0) {//딧치어(Dutch)
                if (strLocaleCode.compareToIgnoreCase("nl_BE") == 0) {//딧치-벨기에 (Belgium) => PC의 LANG_DUTCH_BELGIAN 에 해당
                    nLocale = _LOCALE_DUTCH_BELGIUM;
                } else
                    nLocale = _LOCALE_DUTCH; // 네덜란드
            } else if (strKey.compareToIgnoreCase("de") == 0) {//독일어(Germany)
                if (strLocaleCode.compareToIgnoreCase("de_CH") == 0) {//스위스
                    nLocale = _LOCALE_GERMAN_SWITZERLAND;
                } else
                    nLocale = _LOCALE_GERMAN; // 독일
            } else if (strKey.compareToIgnoreCase("it") == 0) {//이태리어 (Italy)
                if (strLocaleCode.compareToIgnoreCase("it_CH") == 0) {//이태리 스위스 => PC의 LANG_ITALIAN_SWISS 에 해당
                    nLocale = _LOCALE_ITALIAN_SWITZERLAND;
                } else nLocale = _LOCALE_ITALIAN;

            } else if (strKey.compareToIgnoreCase("ru") == 0) {//러시아어  => PC의 LANG_RUSSIAN 에 해당
                if (strLocaleCode.compareToIgnoreCase("ru_IL") == 0) {//러시아 이스라엘어  => PC의 LANG_RUSSIAN4ISRAEL 에 해당
                    nLocale = _LOCALE_RUSSIAN_ISRAEL;
                } else
                    nLocale = _LOCALE_RUSSIAN;
            } else if (strKey.compareToIgnoreCase("en") == 0) {// 영어
                // A bare "en" and any other English region stay at the default 34.
                if (strLocaleCode.compareToIgnoreCase("en_US") == 0) {//미국
                    nLocale = _LOCALE_US_ENGLISH;
                } else if (strLocaleCode.compareToIgnoreCase("en_AU") == 0) {//호주
                    nLocale = _LOCALE_ENGLISH_AUSTRAILIA;
                } else if (strLocaleCode.compareToIgnoreCase("en_CA") == 0) {//캐나다
                    nLocale = _LOCALE_ENGLISH_CANADA;
                } else if (strLocaleCode.compareToIgnoreCase("en_IE") == 0) {//아일랜디 (Ireland)
                    nLocale = _LOCALE_ENGLISH_IRELAND;
                }
            } else if (strKey.compareToIgnoreCase("ja") == 0) {// 일본 (Japan) 및 기타
                nLocale = _LOCALE_JAPANESE;
            } else if (strKey.compareToIgnoreCase("bg") == 0) {// Bulgarian
                nLocale = _LOCALE_BULGARIAN;
            } else if (strKey.compareToIgnoreCase("hr") == 0) {// Croatian
                nLocale = _LOCALE_CROATIAN;
            } else if (strKey.compareToIgnoreCase("cs") == 0) {// Czech
                nLocale = _LOCALE_CZECH;
            } else if (strKey.compareToIgnoreCase("da") == 0) {// Danish
                nLocale = _LOCALE_DANISH;
            } else if (strKey.compareToIgnoreCase("fi") == 0) {// Finnish
                nLocale = _LOCALE_FINNISH;
            } else if (strKey.compareToIgnoreCase("el") == 0) {// Greek
                nLocale = _LOCALE_GREEK;
            } else if (strKey.compareToIgnoreCase("hu") == 0) {// Hungarian
                nLocale = _LOCALE_HUNGARIAN;
            } else if (strKey.compareToIgnoreCase("is") == 0) {// Icelandic  => PC의 LANG_ICELANDIC 언어  : 아이슬란드
                nLocale = _LOCALE_ICELANDIC;
            } else if (strKey.compareToIgnoreCase("mk") == 0) {// Macedonian (FYROM)
                nLocale = _LOCALE_MACEDONIAN_FYROM;
            } else if (strKey.compareToIgnoreCase("no") == 0) {// Norwegian
                nLocale = _LOCALE_NORWEGIAN;
            } else if (strKey.compareToIgnoreCase("pl") == 0) {// Polish
                nLocale = _LOCALE_POLISH;
            } else if (strKey.compareToIgnoreCase("sr") == 0) {// Serbian
                nLocale = _LOCALE_SERBIAN;
            } else if (strKey.compareToIgnoreCase("sk") == 0) {// Slovak
                nLocale = _LOCALE_SLOVAK;
            } else if (strKey.compareToIgnoreCase("sl") == 0) {// Slovenian
                nLocale = _LOCALE_SLOVENIAN;
            } else if (strKey.compareToIgnoreCase("sv") == 0) {// Swedish
                nLocale = _LOCALE_SWEDISH;
            } else if (strKey.compareToIgnoreCase("tr") == 0) {// Turkish
                nLocale = _LOCALE_TURKISH;
            } else if (strKey.compareToIgnoreCase("ar") == 0) {// Arabic
                nLocale = _LOCALE_ARABIC;
            } else if (strKey.compareToIgnoreCase("iw") == 0) {// Hebrew
                nLocale = _LOCALE_HEBREW;
            }
            else if (strKey.compareToIgnoreCase("kk") == 0) { // 언어코드 : kaz
                nLocale = _LOCALE_KAZAKHSTAN;
            } else if (strKey.compareToIgnoreCase("lt") == 0) { // 언어코드 : lit
                nLocale = _LOCALE_LITHUANIAN;
            } else if (strKey.compareToIgnoreCase("lv") == 0) { // 언어코드 : lav
                nLocale = _LOCALE_LATVIAN;
            } else if (strKey.compareToIgnoreCase("et") == 0) { // 언어코드 : est
                nLocale = _LOCALE_ESTONIAN;
            } else if (strKey.compareToIgnoreCase("vi") == 0) { // 언어코드 : vie
                nLocale = _LOCALE_VIETNAMES;
            } else if (strKey.compareToIgnoreCase("he") == 0) { // Hebrew
                nLocale = _LOCALE_HEBREW2;
            } else if (strKey.compareToIgnoreCase("th") == 0) { // Thai & Thailand
                nLocale = _LOCALE_THAI;
            } else if (strKey.compareToIgnoreCase("in") == 0) { // Indonesia
                // Indonesian may be reported as "in" or "id"; both give 52.
                nLocale = _LOCALE_INDONESIA;
            } else if (strKey.compareToIgnoreCase("id") == 0) { // Indonesia  - in 과 같은 코드
                nLocale = _LOCALE_INDONESIA;
            } else if (strKey.compareToIgnoreCase("ms") == 0) { // 언어코드 : msa
                nLocale = _LOCALE_MALAY;
            } else if (strKey.compareToIgnoreCase("fa") == 0) { // 언어코드 : fas
                nLocale = _LOCALE_FARSI;
            } else if (strKey.compareToIgnoreCase("uk") == 0) { // 언어코드 : ukr
                nLocale = _LOCALE_UKRAINIAN;
            } else if (strKey.compareToIgnoreCase("ro") == 0) { // Romanian & Romania
                nLocale = _LOCALE_ROMANIAN;
            }

        }
        return nLocale;
    }

    /**
     * Uses the configuration's primary locale.
     */
    public static int getCurrentLocaleType(Resources res) {
        return getLocaleType(res.getConfiguration().locale);
    }

}
