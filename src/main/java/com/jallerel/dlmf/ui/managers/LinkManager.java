/*
 * Holds the store selection and the link strings for app pages in three stores, per-store listings
 * of all apps, a privacy policy page and subscription management. Everything is a constant:
 * nothing here builds or opens a link, and STORE holds one of the three store keys. Each store
 * group has its own form. GOOGLE links pass the package name as an id parameter, AMAZON links pass
 * it as a p parameter, and SAMSUNG links use the samsungapps scheme with the package name after
 * ProductDetail.
 */
package com.jallerel.dlmf.ui.managers;

/**
 * All fields are compile-time String constants, so their values are copied into calling classes at
 * compile time, and a change needs those classes recompiled.
 */
public class LinkManager {

	/*
	Store to link to
	 */
	public static final String STORE = "GOOGLE";

	/**
	 * Store keys; STORE is set to the GOOGLE value.
	 */
	public static final String GOOGLE = "GOOGLE";
	public static final String SAMSUNG = "SAMSUNG";
	public static final String AMAZON = "AMAZON";

	/*
	 * Amazon constants
	 */
	public static final String AMAZON_LEARN_ENGLISH_BY_VIDEO_TRIAL = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.languagebyvideo.lebvt";
	public static final String AMAZON_LEARN_SPANISH_BY_VIDEO_TRIAL = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.languagebyvideo.lsbvt";
	/**
	 * Full versions of the two trial entries above; each trial package name is the full one with a
	 * trailing t.
	 */
	public static final String AMAZON_LEARN_ENGLISH_BY_VIDEO = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.languagebyvideo.lebv";
	public static final String AMAZON_LEARN_SPANISH_BY_VIDEO = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.languagebyvideo.lsbv";

	/*
	Android constants
	 */
	public static final String GOOGLE_LEARN_ENGLISH_BY_VIDEO_TRIAL = "http://market.android.com/details?id=com.sampledev.languagebyvideo.lebvt";
	/**
	 * Same four package names as the AMAZON group, in a details-page link with an id parameter.
	 */
	public static final String GOOGLE_LEARN_SPANISH_BY_VIDEO_TRIAL = "http://market.android.com/details?id=com.sampledev.languagebyvideo.lsbvt";
	public static final String GOOGLE_LEARN_ENGLISH_BY_VIDEO = "http://market.android.com/details?id=com.sampledev.languagebyvideo.lebv";
	public static final String GOOGLE_LEARN_SPANISH_BY_VIDEO = "http://market.android.com/details?id=com.sampledev.languagebyvideo.lsbv";

	/**
	 * Same four package names again in the samsungapps form, a custom scheme that opens only if an
	 * app on the device handles it.
	 */
	public static final String SAMSUNG_LEARN_ENGLISH_BY_VIDEO_TRIAL = "samsungapps://ProductDetail/com.sampledev.languagebyvideo.lebvt";
	public static final String SAMSUNG_LEARN_SPANISH_BY_VIDEO_TRIAL = "samsungapps://ProductDetail/com.sampledev.languagebyvideo.lsbvt";
	public static final String SAMSUNG_LEARN_ENGLISH_BY_VIDEO = "samsungapps://ProductDetail/com.sampledev.languagebyvideo.lebv";
	public static final String SAMSUNG_LEARN_SPANISH_BY_VIDEO = "samsungapps://ProductDetail/com.sampledev.languagebyvideo.lsbv";

    /**
     * Shared by all stores; this and MANAGE_SUBSCRIPTION are the only https entries.
     */
    public static final String PRIVACY_POLICY = "https://publisher.example/privacypolicy.html";

	/*
	Android constants for Learn To Master
	 */
	public static final String GOOGLE_ALL_APPS_BY_DEVELOPER = "http://play.google.com/store/search?q=pub:Learn To Master";

	/**
	 * Free and pro entries pair by product. In each pair the last package segment ends in f for
	 * free and p for pro, except ear training, where phl pairs with petp. The drum-loops free
	 * package matches the root package of these sources.
	 */
	public static final String GOOGLE_DRUM_LOOPS_AND_METRONOME_FREE = "http://market.android.com/details?id=com.jallerel.dlmf";   // Free
	public static final String GOOGLE_GUITAR_RIFF_FREE = "http://market.android.com/details?id=com.sampledev.jallerel.grf";  // Free
	public static final String GOOGLE_PIANO_MELODY_FREE = "http://market.android.com/details?id=com.sampledev.themelodymaster.pmf";  // Free
	public static final String GOOGLE_PIANO_SCALES_AND_JAM_FREE = "http://market.android.com/details?id=com.sampledev.themelodymaster.psajf";  // Free
	public static final String GOOGLE_PIANO_EAR_TRAINING_FREE = "http://market.android.com/details?id=com.sampledev.themelodymaster.phl";  // Free
	public static final String GOOGLE_GUITAR_SCALES_AND_JAM_FREE = "http://market.android.com/details?id=com.sampledev.jallerel.gsajf";  // Free

	public static final String GOOGLE_DRUM_LOOPS_AND_METRONOME_PRO = "http://market.android.com/details?id=com.jallerel.dlmp";  // Pro
	public static final String GOOGLE_GUITAR_RIFF_PRO = "http://market.android.com/details?id=com.sampledev.jallerel.grp";  // Pro
	public static final String GOOGLE_PIANO_MELODY_PRO = "http://market.android.com/details?id=com.sampledev.themelodymaster.pmp";  // Pro
	/**
	 * Marked pro by its trailing comment and its p ending, though the name has no _PRO suffix.
	 */
	public static final String GOOGLE_PIANO_SCALES_AND_JAM = "http://market.android.com/details?id=com.sampledev.themelodymaster.psajp";  // Pro
	public static final String GOOGLE_PIANO_EAR_TRAINING_PRO = "http://market.android.com/details?id=com.sampledev.themelodymaster.petp";  // Pro
	public static final String GOOGLE_GUITAR_SCALES_AND_JAM_PRO = "http://market.android.com/details?id=com.sampledev.jallerel.gsajp";  // Pro

	/**
	 * An account page, not a product page, and this class defines it for GOOGLE only.
	 */
	public static final String MANAGE_SUBSCRIPTION = "https://play.google.com/store/account/subscriptions";  // Manage Subscription

	/*
	Amazon constants for Learn To Master
	 */
	public static final String AMAZON_ALL_APPS_BY_DEVELOPER = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.themelodymaster.pmf&showAll=1";

	/**
	 * Same package names as the GOOGLE free list, carried in the p parameter; the all-apps entry
	 * above reuses one product link with showAll=1 added.
	 */
	public static final String AMAZON_DRUM_LOOPS_AND_METRONOME_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.jallerel.dlmf";   // Free
	public static final String AMAZON_GUITAR_RIFF_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.jallerel.grf";  // Free
	public static final String AMAZON_PIANO_MELODY_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.themelodymaster.pmf";  // Free
	public static final String AMAZON_PIANO_SCALES_AND_JAM_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.themelodymaster.psajf";  // Free
	public static final String AMAZON_PIANO_EAR_TRAINING_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.themelodymaster.phl";  // Free
	public static final String AMAZON_GUITAR_SCALES_AND_JAM_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.jallerel.gsajf";  // Free

	/**
	 * Pro counterparts with the same package names as the GOOGLE pro list.
	 */
	public static final String AMAZON_DRUM_LOOPS_AND_METRONOME_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.jallerel.dlmp";  // Pro
	public static final String AMAZON_GUITAR_RIFF_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.jallerel.grp";  // Pro
	public static final String AMAZON_PIANO_MELODY_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.themelodymaster.pmp";  // Pro
	public static final String AMAZON_PIANO_SCALES_AND_JAM = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.themelodymaster.psajp";  // Pro
	public static final String AMAZON_PIANO_EAR_TRAINING_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.themelodymaster.petp";  // Pro
	public static final String AMAZON_GUITAR_SCALES_AND_JAM_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.jallerel.gsajp";  // Pro

	/*
	Samsung constants for Learn To Master
	 */
	public static final String SAMSUNG_ALL_APPS_BY_DEVELOPER = "samsungapps://SellerDetail/y02shfs6qh";

	/**
	 * Five free products with the same package names as the other groups and none for drum loops.
	 * The all-apps entry above uses a SellerDetail path with a seller id rather than a package
	 * name.
	 */
	public static final String SAMSUNG_GUITAR_RIFF_FREE = "samsungapps://ProductDetail/com.sampledev.jallerel.grf";  // Free
	public static final String SAMSUNG_PIANO_MELODY_FREE = "samsungapps://ProductDetail/com.sampledev.themelodymaster.pmf";  // Free
	public static final String SAMSUNG_PIANO_SCALES_AND_JAM_FREE = "samsungapps://ProductDetail/com.sampledev.themelodymaster.psajf";  // Free
	public static final String SAMSUNG_PIANO_EAR_TRAINING_FREE = "samsungapps://ProductDetail/com.sampledev.themelodymaster.phl";  // Free
	public static final String SAMSUNG_GUITAR_SCALES_AND_JAM_FREE = "samsungapps://ProductDetail/com.sampledev.jallerel.gsajf";  // Free

	/**
	 * Pro counterparts; here too the scales-and-jam name has no _PRO suffix.
	 */
	public static final String SAMSUNG_GUITAR_RIFF_PRO = "samsungapps://ProductDetail/com.sampledev.jallerel.grp";  // Pro
	public static final String SAMSUNG_PIANO_MELODY_PRO = "samsungapps://ProductDetail/com.sampledev.themelodymaster.pmp";  // Pro
	public static final String SAMSUNG_PIANO_SCALES_AND_JAM = "samsungapps://ProductDetail/com.sampledev.themelodymaster.psajp";  // Pro
	public static final String SAMSUNG_PIANO_EAR_TRAINING_PRO = "samsungapps://ProductDetail/com.sampledev.themelodymaster.petp";  // Pro
	public static final String SAMSUNG_GUITAR_SCALES_AND_JAM_PRO = "samsungapps://ProductDetail/com.sampledev.jallerel.gsajp";  // Pro

}
