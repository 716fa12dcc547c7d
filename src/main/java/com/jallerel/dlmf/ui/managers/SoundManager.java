/*
 * Plays drum-kit samples through one of two backends, and runs a background thread that steps
 * through a drumloop's tick maps in time. The full constructor fills an Android SoundPool from raw
 * resources. It then loads numbered native buffers from WAV assets through static MenuActivity
 * methods, and if those native steps throw it switches MenuActivity to SoundPool playback.
 * playSound turns a bare name such as SN into a kit-specific sound, with fallbacks to other kits.
 * Nearly all state is static and shared by whichever instance was built last. startDrumloop starts
 * the thread; updateClick, setLoopType and stopDrumloop steer it.
 */
package com.jallerel.dlmf.ui.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;
import com.jallerel.dlmf.ui.activities.MenuActivity;
import com.jallerel.dlmf.ui.activities.PlayActivity;
import com.jallerel.dlmf.ui.activities.PlayBackgroundService;
import com.jallerel.dlmf.ui.activities.SplashScreenActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Used as a process-wide singleton through getInstance, loadSoundPoolContingency and
 * forceNewInstance, since both constructors are private. Instance fields hold only the loop
 * settings, the context, the haptic and audio managers and the device listener. So a replaced
 * instance's loop thread keeps reading the old object's settings, while every static field is
 * shared with the new one.
 */
public class SoundManager {

    /**
     * Stored by both constructors. It is used later for SharedPreferences, raw resources, the
     * rebuilds in loadSounds and playSound, and stopping PlayBackgroundService.
     */
    private Context mContext;
    /**
     * SoundPool stream ID returned by the latest playSound call in SoundPool mode; it is 0 until
     * the first such play. playSound subtracts 4 to 7 from it to stop older streams, so it must
     * hold the raw value SoundPool returned.
     */
    private static int currentStreamId;
    public static final String LOG_TAG = "jallerel";

    /**
     * Kit positions accepted by setDrumKit and getDrumKitPrefix; any other int maps to the STD kit
     * in both.
     */
    public static final int STD_KIT_IDX = 0;
    public static final int JAZZ_KIT_IDX = 1;
    public static final int ROCK_KIT_IDX = 2;
    public static final int FUNK_KIT_IDX = 3;
    public static final int ELECTRO_KIT_IDX = 4;

    /**
     * Stream of the most recent playAccompanyingSound hit. That method stops it before starting
     * the next one, so at most one accompanying stream is tracked at a time.
     */
    private static int drumFillStreamId;
    /**
     * Base SoundPool volume, multiplied into every audible play. Each constructor resets it, to
     * 0.5 in the full constructor and 1.0 in the SoundPool-only one, so a value from
     * setMusicStreamVolume lasts only until the next instance is built.
     */
    private static float musicStreamVolume = 0.5f;
    /**
     * Obtained once per instance. When animation is wanted, the loop thread calls it on the first
     * tick of each pass and on each later beat.
     */
    private HapticManager mHapticManager;
    /**
     * Playback rate handed to SoundPool.play in SoundPool mode. setRate changes it for later hits
     * only, and the native path never reads it.
     */
    private static float rate = 1.0f;
    /**
     * Static and shared by every instance; null means released. getInstance and
     * loadSoundPoolContingency build a new instance when they see null, and each constructor
     * releases any pool still held before building its own.
     */
    private static SoundPool mSoundPool;
    private static int lastNotPos;
    private static long lastPlayedTimestamp;
    /**
     * The single loop thread. startDrumloop keeps interrupting the previous one until it has ended
     * before replacing this reference. updateClick starts a new one only when this is null or
     * TERMINATED.
     */
    private static Thread drumloopThread;
    /**
     * Set true once loadSounds has walked every entry in sounds, whether or not each load
     * succeeded.
     */
    public static boolean hasLoadedSounds = false;

    /**
     * Java-side kit prefixes end with an underscore so that prefix plus bare name gives a full
     * key; for example, STD_KIT_ plus SN gives STD_KIT_SN.
     */
    public static final String STD_KIT_PREFIX = "STD_KIT_";
    /**
     * Drums with a recorded SoundPool stream, keyed by bare name with any _SOFT suffix removed. It
     * is kept in step with drumSoundStreamMap so playSound can stop the previous stream of the
     * same drum before starting a new one.
     */
    private static HashSet<String> setOfDrumSounds = new HashSet<>();
    /**
     * Bare drum name to its last SoundPool stream ID. playSound reads it only after finding the
     * name in setOfDrumSounds, so the set and this map must always be updated together.
     */
    private static HashMap<String, Integer> drumSoundStreamMap = new HashMap<>();
    /**
     * Full kit-prefixed name, such as ROCK_KIT_SN, to native buffer ID. It is filled by
     * initDrumSoundToBufferIdMap in the full constructor and read by getDrumIndex. If only the
     * SoundPool-only constructor has ever run, it is still empty, and getDrumIndex then returns
     * BUFFER_ID_STD_KIT_SN for every name.
     */
    private static HashMap<String, Integer> drumSoundToNativeBufferId = new HashMap<>();

    /**
     * Current kit as a Java prefix such as JAZZ_KIT_. It is set by setDrumKit and read on every
     * hit by both playback paths, so a kit change applies to the very next sound, even in the
     * middle of a loop.
     */
    private static String recommendedKitPrefix = STD_KIT_PREFIX;

    /**
     * Per-drum volume multipliers for SoundPool playback. Float values are boxed by value into
     * volumeRatioMap, so changing these fields alone reaches no sound; the setters near the end of
     * the class write both the field and the map entry.
     */
    private static float bVolumeRatio = 1.0f;
    private static float snVolumeRatio = 1.0f;
    private static float snareRimVolumeRatio = 1.0f;
    private static float ftVolumeRatio = 1.0f;
    private static float mtVolumeRatio = 1.0f;
    private static float htVolumeRatio = 1.0f;
    private static float chhVolumeRatio = 1.0f;
    private static float ohhVolumeRatio = 1.0f;
    private static float ccVolumeRatio = 1.0f;
    private static float chokeVolumeRatio = 1.0f;
    private static float rVolumeRatio = 1.0f;
    private static float rBellVolumeRatio = 1.0f;
    private static float cowVolumeRatio = 1.0f;
    private static float clavesVolumeRatio = 1.0f;
    private static float clapVolumeRatio = 1.0f;

    /**
     * Upper bound of simultaneous SoundPool streams, used by both constructors.
     */
    private static final int MAX_STREAMS = 10;
    /**
     * Tempo, read by the loop thread at the start of every pass, so a change from updateClick
     * takes effect at the next loop boundary rather than mid-pass.
     */
    private int bpm;
    /**
     * When true, the next pass plays a count-in instead of the loop. The thread itself clears it,
     * and updateClick reuses the stored value when it has to restart the thread.
     */
    private boolean isIntroWanted = false;
    /**
     * Loaded from preferences by startDrumloop. When set, a one-bar loop gets its intro twice, and
     * a multi-bar loop gets a two-bar click instead of the one-bar intro.
     */
    private boolean isLongIntroWanted = false;
    /**
     * Updated by startDrumloop and updateClick. The running thread plays its captured
     * drumloopToPlay parameter instead, so assigning this field alone does not change what is
     * heard.
     */
    private Drumloop drumloop;
    /**
     * Read by the loop thread. On the next pass that reaches the main-loop branch, it plays the
     * Drumloop's outro ticks once and then stops. Any other pass, or a main pass with no outro
     * ticks, stops after its tick 0.
     */
    private boolean isFinishOnOutro = false;
    /**
     * When true, the thread calls PlayActivity.doAnimation and the haptic effect at each beat
     * start: with true on tick 0 of a pass and false on later beats.
     */
    private boolean isAnimationWanted = false;
    /**
     * When true, a chosen roll repeats: after starting it, the thread sets loopType back to the
     * same roll number instead of 0.
     */
    private boolean isKeepRollOnWanted = false;
    /**
     * Selects the map for the next pass: 1 for DrumRoll1, 2 for DrumRoll2, and anything else for
     * the metronome, outro or main loop. updateClick treats -1 as leave unchanged.
     */
    private int loopType = 0;

    public static float MAX_NATIVE_GAIN = 1.0f;

    /**
     * Bare drum name to volume multiplier, read through getVolumeRatio for SoundPool hits only;
     * names absent here play at 1.0.
     */
    private static final Map<String, Float> volumeRatioMap = new HashMap<>();
    static {
        // Seeds every entry with the initial 1.0 values. SN, SN_SOFT and SN_GST all start from the
        // snare field, and each hi-hat pair starts from its own field.
        volumeRatioMap.put("B", bVolumeRatio);
        volumeRatioMap.put("SN", snVolumeRatio);
        volumeRatioMap.put("SN_SOFT", snVolumeRatio);
        volumeRatioMap.put("SN_GST", snVolumeRatio);
        volumeRatioMap.put("SNARE_RIM", snareRimVolumeRatio);
        volumeRatioMap.put("FT", ftVolumeRatio);
        volumeRatioMap.put("MT", mtVolumeRatio);
        volumeRatioMap.put("HT", htVolumeRatio);
        volumeRatioMap.put("CHH", chhVolumeRatio);
        volumeRatioMap.put("CHH_SOFT", chhVolumeRatio);
        volumeRatioMap.put("OHH", ohhVolumeRatio);
        volumeRatioMap.put("OHH_SOFT", ohhVolumeRatio);
        volumeRatioMap.put("CC", ccVolumeRatio);
        volumeRatioMap.put("CHOKE", chokeVolumeRatio);
        volumeRatioMap.put("R", rVolumeRatio);
        volumeRatioMap.put("R_BELL", rBellVolumeRatio);
        volumeRatioMap.put("COW", cowVolumeRatio);
        volumeRatioMap.put("CLAVES", clavesVolumeRatio);
        volumeRatioMap.put("CLAP", clapVolumeRatio);
    }

    /**
     * Native kit names passed to getDrumIndex, which rebuilds a key as name + _KIT_ + drum; for
     * example, FUNK and SN give FUNK_KIT_SN.
     */
    public static final String NATIVE_STD_KIT_PREFIX = "STD";
    public static final String NATIVE_JAZZ_KIT_PREFIX = "JAZZ";
    public static final String NATIVE_ROCK_KIT_PREFIX = "ROCK";
    public static final String NATIVE_FUNK_KIT_PREFIX = "FUNK";
    public static final String NATIVE_ELECTRO_KIT_PREFIX = "ELECTRO";

    /**
     * Java prefix to native kit name, used by both native call sites before getDrumIndex; a prefix
     * missing here falls back to STD through getOrDefault.
     */
    private static final Map<String, String> kitPrefixMap = new HashMap<>();
    static {
        // JAZZ_KIT_PREFIX and the other kit prefixes are declared further down. As compile-time
        // String constants reached by qualified name, they already hold their values when this
        // block runs.
        kitPrefixMap.put(SoundManager.STD_KIT_PREFIX, NATIVE_STD_KIT_PREFIX);
        kitPrefixMap.put(SoundManager.JAZZ_KIT_PREFIX, NATIVE_JAZZ_KIT_PREFIX);
        kitPrefixMap.put(SoundManager.ROCK_KIT_PREFIX, NATIVE_ROCK_KIT_PREFIX);
        kitPrefixMap.put(SoundManager.FUNK_KIT_PREFIX, NATIVE_FUNK_KIT_PREFIX);
        kitPrefixMap.put(SoundManager.ELECTRO_KIT_PREFIX,
                NATIVE_ELECTRO_KIT_PREFIX);
    }
    /**
     * Kits whose SoundPool lookup may fall back to the STD_KIT_ sound when their own is missing:
     * every prefix except STD_KIT_.
     */
    private static Set<String> jazzKitPrefixes = new HashSet<>(
            Arrays.asList(SoundManager.JAZZ_KIT_PREFIX, SoundManager.ROCK_KIT_PREFIX, SoundManager.FUNK_KIT_PREFIX,
                    SoundManager.ELECTRO_KIT_PREFIX));
    /**
     * Kits whose SoundPool lookup may then fall back to the JAZZ_KIT_ sound: every prefix except
     * JAZZ_KIT_. So STD_KIT_ and JAZZ_KIT_ each get one fallback, and the other three kits get
     * two.
     */
    private static Set<String> stdKitPrefixes = new HashSet<>(
            Arrays.asList(STD_KIT_PREFIX, SoundManager.ROCK_KIT_PREFIX, SoundManager.FUNK_KIT_PREFIX,
                    SoundManager.ELECTRO_KIT_PREFIX));
    /**
     * Two-way exchange of ride and closed hi-hat names, in full and soft forms. playSound applies
     * it before any lookup when MenuActivity.isSwapHHWithRide is set; for example, CHH_SOFT
     * becomes R_SOFT and R becomes CHH.
     */
    private static final Map<String, String> swapMap = new HashMap<>();
    static {
        swapMap.put("R", SoundManager.CHH);
        swapMap.put("R_SOFT", SoundManager.CHH_SOFT);
        swapMap.put(SoundManager.CHH, "R");
        swapMap.put(SoundManager.CHH_SOFT, "R_SOFT");
    }

    /**
     * Channel count passed to the native stream setup; each loaded sample is declared with
     * NUM_SAMPLE_CHANNELS instead.
     */
    public static final int NUM_PLAY_CHANNELS = 2;

    public static final int NUM_SAMPLE_CHANNELS = 1;

    /**
     * Full sound name to raw resource ID for SoundPool loading. addSounds replaces the whole map
     * and loadSounds reads it, so addSounds must run first.
     */
    public static HashMap<String, Integer> sounds = new HashMap<>();

    /**
     * Full sound name to SoundPool sound ID. It holds only names whose load returned non-zero, and
     * each loadSounds call replaces it wholesale.
     */
    private static HashMap<String, Integer> soundsLoaded = new HashMap<>();

    /**
     * Native buffer slots. Each number is used together by loadWavAssets (which file and pan fill
     * it), by setSoftDrumItemsGain and by initDrumSoundToBufferIdMap, so a new sound needs an
     * unused number in all three. Slots 0-24 are the STD kit, 25-83 the other four kits, and
     * 84-115 the soft variants.
     */
    public static final int BUFFER_ID_STD_KIT_B = 0;
    public static final int BUFFER_ID_STD_KIT_SN = 1;
    public static final int BUFFER_ID_STD_KIT_SN_SOFT = 2;
    public static final int BUFFER_ID_STD_KIT_SN_GST = 3;
    public static final int BUFFER_ID_STD_KIT_FT = 4;
    public static final int BUFFER_ID_STD_KIT_MT = 5;
    public static final int BUFFER_ID_STD_KIT_HT = 6;
    public static final int BUFFER_ID_STD_KIT_CHH = 7;
    public static final int BUFFER_ID_STD_KIT_CHH_SOFT = 8;
    public static final int BUFFER_ID_STD_KIT_OHH = 9;
    public static final int BUFFER_ID_STD_KIT_OHH_SOFT = 10;
    public static final int BUFFER_ID_STD_KIT_CC = 11;
    public static final int BUFFER_ID_STD_KIT_CHOKE = 12;
    public static final int BUFFER_ID_STD_KIT_R = 13;
    public static final int BUFFER_ID_STD_KIT_COW = 14;
    public static final int BUFFER_ID_STD_KIT_CLAP = 15;
    public static final int BUFFER_ID_STD_KIT_CLAVES = 16;
    public static final int BUFFER_ID_STD_KIT_MARACAS = 17;
    public static final int BUFFER_ID_STD_KIT_METRONOME_BELL = 18;
    public static final int BUFFER_ID_STD_KIT_METRONOME_CLICK = 19;
    public static final int BUFFER_ID_STD_KIT_SNARE_RIM = 20;
    public static final int BUFFER_ID_STD_KIT_STICKS = 21;
    public static final int BUFFER_ID_STD_KIT_WOOD_BLOCK_HIGH = 22;
    public static final int BUFFER_ID_STD_KIT_WOOD_BLOCK_LOW = 23;
    public static final int BUFFER_ID_STD_KIT_R_BELL = 24;

    public static final int BUFFER_ID_JAZZ_KIT_B = 25;
    public static final int BUFFER_ID_JAZZ_KIT_SN = 26;
    public static final int BUFFER_ID_JAZZ_KIT_SN_SOFT = 27;
    public static final int BUFFER_ID_JAZZ_KIT_SN_SWISH = 28;
    public static final int BUFFER_ID_JAZZ_KIT_SNARE_RIM = 29;
    public static final int BUFFER_ID_JAZZ_KIT_FT = 30;
    public static final int BUFFER_ID_JAZZ_KIT_MT = 31;
    public static final int BUFFER_ID_JAZZ_KIT_HT = 32;
    public static final int BUFFER_ID_JAZZ_KIT_CHH = 33;
    public static final int BUFFER_ID_JAZZ_KIT_CHH_SOFT = 34;
    public static final int BUFFER_ID_JAZZ_KIT_OHH = 35;
    public static final int BUFFER_ID_JAZZ_KIT_OHH_SOFT = 36;
    public static final int BUFFER_ID_JAZZ_KIT_CC = 37;
    public static final int BUFFER_ID_JAZZ_KIT_CHOKE = 38;
    public static final int BUFFER_ID_JAZZ_KIT_R = 39;
    public static final int BUFFER_ID_JAZZ_KIT_R_BELL = 40;

    public static final int BUFFER_ID_ROCK_KIT_B = 41;
    public static final int BUFFER_ID_ROCK_KIT_SN = 42;
    public static final int BUFFER_ID_ROCK_KIT_SN_SOFT = 43;
    public static final int BUFFER_ID_ROCK_KIT_FT = 44;
    public static final int BUFFER_ID_ROCK_KIT_MT = 45;
    public static final int BUFFER_ID_ROCK_KIT_HT = 46;
    public static final int BUFFER_ID_ROCK_KIT_CHH = 47;
    public static final int BUFFER_ID_ROCK_KIT_CHH_SOFT = 48;
    public static final int BUFFER_ID_ROCK_KIT_OHH = 49;
    public static final int BUFFER_ID_ROCK_KIT_OHH_SOFT = 50;
    public static final int BUFFER_ID_ROCK_KIT_CC = 51;
    public static final int BUFFER_ID_ROCK_KIT_CHOKE = 52;
    public static final int BUFFER_ID_ROCK_KIT_R = 53;
    public static final int BUFFER_ID_ROCK_KIT_R_BELL = 54;

    public static final int BUFFER_ID_FUNK_KIT_B = 55;
    public static final int BUFFER_ID_FUNK_KIT_SN = 56;
    public static final int BUFFER_ID_FUNK_KIT_SN_SOFT = 57;
    public static final int BUFFER_ID_FUNK_KIT_FT = 58;
    public static final int BUFFER_ID_FUNK_KIT_MT = 59;
    public static final int BUFFER_ID_FUNK_KIT_HT = 60;
    public static final int BUFFER_ID_FUNK_KIT_CHH = 61;
    public static final int BUFFER_ID_FUNK_KIT_CHH_SOFT = 62;
    public static final int BUFFER_ID_FUNK_KIT_OHH = 63;
    public static final int BUFFER_ID_FUNK_KIT_OHH_SOFT = 64;
    public static final int BUFFER_ID_FUNK_KIT_CC = 65;
    public static final int BUFFER_ID_FUNK_KIT_CHOKE = 66;
    public static final int BUFFER_ID_FUNK_KIT_R = 67;
    public static final int BUFFER_ID_FUNK_KIT_R_BELL = 68;

    public static final int BUFFER_ID_ELECTRO_KIT_B = 69;
    public static final int BUFFER_ID_ELECTRO_KIT_SN = 70;
    public static final int BUFFER_ID_ELECTRO_KIT_SN_SOFT = 71;
    public static final int BUFFER_ID_ELECTRO_KIT_FT = 72;
    public static final int BUFFER_ID_ELECTRO_KIT_MT = 73;
    public static final int BUFFER_ID_ELECTRO_KIT_HT = 74;
    public static final int BUFFER_ID_ELECTRO_KIT_CHH = 75;
    public static final int BUFFER_ID_ELECTRO_KIT_CHH_SOFT = 76;
    public static final int BUFFER_ID_ELECTRO_KIT_OHH = 77;
    public static final int BUFFER_ID_ELECTRO_KIT_OHH_SOFT = 78;
    public static final int BUFFER_ID_ELECTRO_KIT_CC = 79;
    public static final int BUFFER_ID_ELECTRO_KIT_CHOKE = 80;
    public static final int BUFFER_ID_ELECTRO_KIT_R = 81;
    public static final int BUFFER_ID_ELECTRO_KIT_R_BELL = 82;
    public static final int BUFFER_ID_ELECTRO_KIT_CLAP = 83;

    /**
     * Every slot from here to 115 is loaded from the same WAV file as its full hit, and differs
     * only by the gain that setSoftDrumItemsGain gives it.
     */
    public static final int BUFFER_ID_STD_KIT_R_SOFT = 84;
    public static final int BUFFER_ID_JAZZ_KIT_R_SOFT = 85;
    public static final int BUFFER_ID_ROCK_KIT_R_SOFT = 86;
    public static final int BUFFER_ID_FUNK_KIT_R_SOFT = 87;
    public static final int BUFFER_ID_ELECTRO_KIT_R_SOFT = 88;

    public static final int BUFFER_ID_STD_KIT_MT_SOFT = 89;
    public static final int BUFFER_ID_JAZZ_KIT_MT_SOFT = 90;
    public static final int BUFFER_ID_ROCK_KIT_MT_SOFT = 91;
    public static final int BUFFER_ID_FUNK_KIT_MT_SOFT = 92;
    public static final int BUFFER_ID_ELECTRO_KIT_MT_SOFT = 93;

    public static final int BUFFER_ID_STD_KIT_HT_SOFT = 94;
    public static final int BUFFER_ID_JAZZ_KIT_HT_SOFT = 95;
    public static final int BUFFER_ID_ROCK_KIT_HT_SOFT = 96;
    public static final int BUFFER_ID_FUNK_KIT_HT_SOFT = 97;
    public static final int BUFFER_ID_ELECTRO_KIT_HT_SOFT = 98;

    public static final int BUFFER_ID_STD_KIT_FT_SOFT = 99;
    public static final int BUFFER_ID_JAZZ_KIT_FT_SOFT = 100;
    public static final int BUFFER_ID_ROCK_KIT_FT_SOFT = 101;
    public static final int BUFFER_ID_FUNK_KIT_FT_SOFT = 102;
    public static final int BUFFER_ID_ELECTRO_KIT_FT_SOFT = 103;

    public static final int BUFFER_ID_STD_KIT_B_SOFT = 104;
    public static final int BUFFER_ID_JAZZ_KIT_B_SOFT = 105;
    public static final int BUFFER_ID_ROCK_KIT_B_SOFT = 106;
    public static final int BUFFER_ID_FUNK_KIT_B_SOFT = 107;
    public static final int BUFFER_ID_ELECTRO_KIT_B_SOFT = 108;

    public static final int BUFFER_ID_STD_KIT_R_BELL_SOFT = 109;
    public static final int BUFFER_ID_JAZZ_KIT_R_BELL_SOFT = 110;
    public static final int BUFFER_ID_ROCK_KIT_R_BELL_SOFT = 111;
    public static final int BUFFER_ID_FUNK_KIT_R_BELL_SOFT = 112;
    public static final int BUFFER_ID_ELECTRO_KIT_R_BELL_SOFT = 113;

    /**
     * Only the STD kit has soft claves and cowbell slots. Another kit reaches them through
     * getDrumIndex's STD fallback.
     */
    public static final int BUFFER_ID_STD_KIT_CLAVES_SOFT = 114;
    public static final int BUFFER_ID_STD_KIT_COW_SOFT = 115;

    /**
     * Full sound names, each a Java kit prefix plus a bare name. They are the keys of sounds,
     * soundsLoaded and drumSoundToNativeBufferId.
     */
    public static final String STD_KIT_B = "STD_KIT_B";
    public static final String STD_KIT_SN = "STD_KIT_SN";
    public static final String STD_KIT_SN_SOFT = "STD_KIT_SN_SOFT";
    public static final String STD_KIT_SN_GST = "STD_KIT_SN_GST";
    public static final String STD_KIT_FT = "STD_KIT_FT";
    public static final String STD_KIT_MT = "STD_KIT_MT";
    public static final String STD_KIT_HT = "STD_KIT_HT";
    public static final String STD_KIT_CHH = "STD_KIT_CHH";
    public static final String STD_KIT_CHH_SOFT = "STD_KIT_CHH_SOFT";
    public static final String STD_KIT_OHH = "STD_KIT_OHH";
    public static final String STD_KIT_OHH_SOFT = "STD_KIT_OHH_SOFT";
    public static final String STD_KIT_CC = "STD_KIT_CC";
    public static final String STD_KIT_CHOKE = "STD_KIT_CHOKE";
    public static final String STD_KIT_R = "STD_KIT_R";
    public static final String STD_KIT_COW = "STD_KIT_COW";
    public static final String STD_KIT_CLAP = "STD_KIT_CLAP";
    public static final String STD_KIT_CLAVES = "STD_KIT_CLAVES";
    public static final String STD_KIT_MARACAS = "STD_KIT_MARACAS";
    public static final String STD_KIT_METRONOME_BELL = "STD_KIT_METRONOME_BELL";
    public static final String STD_KIT_METRONOME_CLICK = "STD_KIT_METRONOME_CLICK";
    public static final String STD_KIT_SNARE_RIM = "STD_KIT_SNARE_RIM";
    public static final String STD_KIT_STICKS = "STD_KIT_STICKS";
    public static final String STD_KIT_WOOD_BLOCK_HIGH = "STD_KIT_WOOD_BLOCK_HIGH";
    public static final String STD_KIT_WOOD_BLOCK_LOW = "STD_KIT_WOOD_BLOCK_LOW";
    public static final String STD_KIT_R_BELL = "STD_KIT_R_BELL";
    public static final String STD_KIT_R_SOFT = "STD_KIT_R_SOFT";
    public static final String STD_KIT_MT_SOFT = "STD_KIT_MT_SOFT";
    public static final String STD_KIT_HT_SOFT = "STD_KIT_HT_SOFT";
    public static final String STD_KIT_FT_SOFT = "STD_KIT_FT_SOFT";
    public static final String STD_KIT_B_SOFT = "STD_KIT_B_SOFT";
    public static final String STD_KIT_R_BELL_SOFT = "STD_KIT_R_BELL_SOFT";
    public static final String STD_KIT_CLAVES_SOFT = "STD_KIT_CLAVES_SOFT";
    public static final String STD_KIT_COW_SOFT = "STD_KIT_COW_SOFT";
    public static final String JAZZ_KIT_PREFIX = "JAZZ_KIT_";
    public static final String JAZZ_KIT_B = "JAZZ_KIT_B";
    public static final String JAZZ_KIT_CC = "JAZZ_KIT_CC";
    public static final String JAZZ_KIT_CHH = "JAZZ_KIT_CHH";
    public static final String JAZZ_KIT_CHH_SOFT = "JAZZ_KIT_CHH_SOFT";
    public static final String JAZZ_KIT_CHOKE = "JAZZ_KIT_CHOKE";
    public static final String JAZZ_KIT_FT = "JAZZ_KIT_FT";
    public static final String JAZZ_KIT_HT = "JAZZ_KIT_HT";
    public static final String JAZZ_KIT_MT = "JAZZ_KIT_MT";
    public static final String JAZZ_KIT_OHH = "JAZZ_KIT_OHH";
    public static final String JAZZ_KIT_OHH_SOFT = "JAZZ_KIT_OHH_SOFT";
    public static final String JAZZ_KIT_R = "JAZZ_KIT_R";
    public static final String JAZZ_KIT_R_BELL = "JAZZ_KIT_R_BELL";
    public static final String JAZZ_KIT_SN = "JAZZ_KIT_SN";
    public static final String JAZZ_KIT_SN_SOFT = "JAZZ_KIT_SN_SOFT";
    public static final String JAZZ_KIT_SN_SWISH = "JAZZ_KIT_SN_SWISH";
    public static final String JAZZ_KIT_SNARE_RIM = "JAZZ_KIT_SNARE_RIM";
    public static final String JAZZ_KIT_R_SOFT = "JAZZ_KIT_R_SOFT";
    public static final String JAZZ_KIT_MT_SOFT = "JAZZ_KIT_MT_SOFT";
    public static final String JAZZ_KIT_HT_SOFT = "JAZZ_KIT_HT_SOFT";
    public static final String JAZZ_KIT_FT_SOFT = "JAZZ_KIT_FT_SOFT";
    public static final String JAZZ_KIT_B_SOFT = "JAZZ_KIT_B_SOFT";
    public static final String JAZZ_KIT_R_BELL_SOFT = "JAZZ_KIT_R_BELL_SOFT";
    public static final String ROCK_KIT_PREFIX = "ROCK_KIT_";
    public static final String ROCK_KIT_B = "ROCK_KIT_B";
    public static final String ROCK_KIT_SN = "ROCK_KIT_SN";
    public static final String ROCK_KIT_SN_SOFT = "ROCK_KIT_SN_SOFT";
    public static final String ROCK_KIT_FT = "ROCK_KIT_FT";
    public static final String ROCK_KIT_MT = "ROCK_KIT_MT";
    public static final String ROCK_KIT_HT = "ROCK_KIT_HT";
    public static final String ROCK_KIT_CHH = "ROCK_KIT_CHH";
    public static final String ROCK_KIT_CHH_SOFT = "ROCK_KIT_CHH_SOFT";
    public static final String ROCK_KIT_OHH = "ROCK_KIT_OHH";
    public static final String ROCK_KIT_OHH_SOFT = "ROCK_KIT_OHH_SOFT";
    public static final String ROCK_KIT_CC = "ROCK_KIT_CC";
    public static final String ROCK_KIT_CHOKE = "ROCK_KIT_CHOKE";
    public static final String ROCK_KIT_R = "ROCK_KIT_R";
    public static final String ROCK_KIT_R_BELL = "ROCK_KIT_R_BELL";
    public static final String ROCK_KIT_R_SOFT = "ROCK_KIT_R_SOFT";
    public static final String ROCK_KIT_MT_SOFT = "ROCK_KIT_MT_SOFT";
    public static final String ROCK_KIT_HT_SOFT = "ROCK_KIT_HT_SOFT";
    public static final String ROCK_KIT_FT_SOFT = "ROCK_KIT_FT_SOFT";
    public static final String ROCK_KIT_B_SOFT = "ROCK_KIT_B_SOFT";
    public static final String ROCK_KIT_R_BELL_SOFT = "ROCK_KIT_R_BELL_SOFT";
    public static final String FUNK_KIT_PREFIX = "FUNK_KIT_";
    public static final String FUNK_KIT_B = "FUNK_KIT_B";
    public static final String FUNK_KIT_SN = "FUNK_KIT_SN";
    public static final String FUNK_KIT_SN_SOFT = "FUNK_KIT_SN_SOFT";
    public static final String FUNK_KIT_FT = "FUNK_KIT_FT";
    public static final String FUNK_KIT_MT = "FUNK_KIT_MT";
    public static final String FUNK_KIT_HT = "FUNK_KIT_HT";
    public static final String FUNK_KIT_CHH = "FUNK_KIT_CHH";
    public static final String FUNK_KIT_CHH_SOFT = "FUNK_KIT_CHH_SOFT";
    public static final String FUNK_KIT_OHH = "FUNK_KIT_OHH";
    public static final String FUNK_KIT_OHH_SOFT = "FUNK_KIT_OHH_SOFT";
    public static final String FUNK_KIT_CC = "FUNK_KIT_CC";
    public static final String FUNK_KIT_CHOKE = "FUNK_KIT_CHOKE";
    public static final String FUNK_KIT_R = "FUNK_KIT_R";
    public static final String FUNK_KIT_R_BELL = "FUNK_KIT_R_BELL";
    public static final String FUNK_KIT_R_SOFT = "FUNK_KIT_R_SOFT";
    public static final String FUNK_KIT_MT_SOFT = "FUNK_KIT_MT_SOFT";
    public static final String FUNK_KIT_HT_SOFT = "FUNK_KIT_HT_SOFT";
    public static final String FUNK_KIT_FT_SOFT = "FUNK_KIT_FT_SOFT";
    public static final String FUNK_KIT_B_SOFT = "FUNK_KIT_B_SOFT";
    public static final String FUNK_KIT_R_BELL_SOFT = "FUNK_KIT_R_BELL_SOFT";
    public static final String ELECTRO_KIT_PREFIX = "ELECTRO_KIT_";
    public static final String ELECTRO_KIT_B = "ELECTRO_KIT_B";
    public static final String ELECTRO_KIT_SN = "ELECTRO_KIT_SN";
    public static final String ELECTRO_KIT_SN_SOFT = "ELECTRO_KIT_SN_SOFT";
    public static final String ELECTRO_KIT_FT = "ELECTRO_KIT_FT";
    public static final String ELECTRO_KIT_MT = "ELECTRO_KIT_MT";
    public static final String ELECTRO_KIT_HT = "ELECTRO_KIT_HT";
    public static final String ELECTRO_KIT_CHH = "ELECTRO_KIT_CHH";
    public static final String ELECTRO_KIT_CHH_SOFT = "ELECTRO_KIT_CHH_SOFT";
    public static final String ELECTRO_KIT_OHH = "ELECTRO_KIT_OHH";
    public static final String ELECTRO_KIT_OHH_SOFT = "ELECTRO_KIT_OHH_SOFT";
    public static final String ELECTRO_KIT_CC = "ELECTRO_KIT_CC";
    public static final String ELECTRO_KIT_CHOKE = "ELECTRO_KIT_CHOKE";
    public static final String ELECTRO_KIT_R = "ELECTRO_KIT_R";
    public static final String ELECTRO_KIT_R_BELL = "ELECTRO_KIT_R_BELL";
    public static final String ELECTRO_KIT_CLAP = "ELECTRO_KIT_CLAP";
    public static final String ELECTRO_KIT_R_SOFT = "ELECTRO_KIT_R_SOFT";
    public static final String ELECTRO_KIT_MT_SOFT = "ELECTRO_KIT_MT_SOFT";
    public static final String ELECTRO_KIT_HT_SOFT = "ELECTRO_KIT_HT_SOFT";
    public static final String ELECTRO_KIT_FT_SOFT = "ELECTRO_KIT_FT_SOFT";
    public static final String ELECTRO_KIT_B_SOFT = "ELECTRO_KIT_B_SOFT";
    public static final String ELECTRO_KIT_R_BELL_SOFT = "ELECTRO_KIT_R_BELL_SOFT";
    /**
     * Bare drum names, as they appear in tick maps and volumeRatioMap; playback prepends the
     * current kit prefix. RIDE below is the bare name R.
     */
    public static final String B = "B";
    public static final String B_SOFT = "B_SOFT";
    public static final String SN = "SN";
    public static final String SN_SOFT = "SN_SOFT";
    public static final String SN_GST = "SN_GST";
    public static final String FT = "FT";
    public static final String FT_SOFT = "FT_SOFT";
    public static final String MT = "MT";
    public static final String MT_SOFT = "MT_SOFT";
    public static final String HT = "HT";
    public static final String HT_SOFT = "HT_SOFT";
    public static final String CHH = "CHH";
    public static final String CHH_SOFT = "CHH_SOFT";
    public static final String OHH = "OHH";
    public static final String OHH_SOFT = "OHH_SOFT";
    public static final String CC = "CC";
    public static final String CHOKE = "CHOKE";
    public static final String RIDE = "R";
    public static final String R_SOFT = "R_SOFT";
    public static final String COW = "COW";
    public static final String COW_SOFT = "COW_SOFT";
    public static final String CLAP = "CLAP";
    public static final String CLAVES = "CLAVES";
    public static final String MARACAS = "MARACAS";
    public static final String METRONOME_BELL = "METRONOME_BELL";
    public static final String METRONOME_CLICK = "METRONOME_CLICK";
    public static final String SNARE_RIM = "SNARE_RIM";
    public static final String STICKS = "STICKS";
    public static final String WOOD_BLOCK_HIGH = "WOOD_BLOCK_HIGH";
    public static final String WOOD_BLOCK_LOW = "WOOD_BLOCK_LOW";
    public static final String R_BELL = "R_BELL";
    public static final String R_BELL_SOFT = "R_BELL_SOFT";
    public static final String CLAVES_SOFT = "CLAVES_SOFT";

    /**
     * Pan handed to the native engine with each buffer at load time; values in this table run from
     * -1.0 to 1.0. The SoundPool path does not use them and plays each hit with equal left and
     * right volume.
     */
    public static final float PAN_B = 0.0f;
    public static final float PAN_SN = 0.25f;
    public static final float PAN_SN_SOFT = 0.25f;
    public static final float PAN_SN_GST = 0.25f;
    public static final float PAN_SN_SWISH = 0.25f;
    public static final float PAN_FT = 0.5f;
    public static final float PAN_MT = 0.25f;
    public static final float PAN_HT = -0.25f;
    public static final float PAN_CHH = -0.5f;
    public static final float PAN_CHH_SOFT = -0.5f;
    public static final float PAN_OHH = 0.4f;
    public static final float PAN_OHH_SOFT = 0.4f;
    public static final float PAN_CC = -0.9f;
    public static final float PAN_CHOKE = -1.0f;
    public static final float PAN_R = 0.8f;
    public static final float PAN_COW = 0.8f;
    public static final float PAN_CLAP = 1.0f;
    public static final float PAN_CLAVES = 1.0f;
    public static final float PAN_MARACAS = 1.0f;
    public static final float PAN_METRONOME_BELL = 0.0f;
    public static final float PAN_METRONOME_CLICK = 0.0f;
    public static final float PAN_SNARE_RIM = 0.5f;
    public static final float PAN_STICKS = 0.0f;
    public static final float PAN_WOOD_BLOCK_HIGH = 0.0f;
    public static final float PAN_WOOD_BLOCK_LOW = 0.0f;
    public static final float PAN_R_BELL = 1.0f;

    /**
     * Soft level factors, applied to the native soft buffers by setSoftDrumItemsGain.
     */
    public static final float RATIO_R_SOFT = 0.3f;
    /**
     * These ratios reach only the native soft buffers. SoundPool playback ignores them and scales
     * every name ending in _SOFT by a fixed 0.3 in playSound.
     */
    public static final float RATIO_SN_SOFT = 0.3f;
    public static final float RATIO_OHH_SOFT = 0.5f;
    public static final float RATIO_CHH_SOFT = 0.5f;
    public static final float RATIO_FT_SOFT = 0.5f;
    public static final float RATIO_MT_SOFT = 0.5f;
    public static final float RATIO_HT_SOFT = 0.5f;
    public static final float RATIO_B_SOFT = 0.5f;
    public static final float RATIO_R_BELL_SOFT = 0.3f;
    public static final float RATIO_CLAVES_SOFT = 0.3f;
    public static final float RATIO_COW_SOFT = 0.3f;

    /**
     * The current singleton. Besides the factory methods, loadSounds and playSound may replace it
     * with a fresh full instance while an older instance keeps running.
     */
    private static SoundManager instance = null;
    /**
     * Shared loop-running flag. The thread's outer loop runs while it is true. While it is false,
     * playSound sends SoundPool hits at zero volume, so SoundPool hits outside a running loop are
     * silent.
     */
    private static boolean isDrumloopDesired = false;

    /**
     * Created and registered only when MenuActivity.isDeviceChangeFallback is set during full
     * construction; null otherwise.
     */
    private MenuActivity.DeviceListener mDeviceListener;
    private AudioManager mAudioManager;

    /**
     * Stores the kit prefix for the given position. For example, 3 selects FUNK_KIT_, while 9 or
     * -1 fall back to STD_KIT_. The next hit from either playback path uses the new kit.
     */
    public static void setDrumKit(int position) {
        if (position == SoundManager.STD_KIT_IDX) {
            recommendedKitPrefix = SoundManager.STD_KIT_PREFIX;
        } else if (position == SoundManager.JAZZ_KIT_IDX) {
            recommendedKitPrefix = SoundManager.JAZZ_KIT_PREFIX;
        } else if (position == SoundManager.FUNK_KIT_IDX) {
            recommendedKitPrefix = SoundManager.FUNK_KIT_PREFIX;
        } else if (position == SoundManager.ROCK_KIT_IDX) {
            recommendedKitPrefix = SoundManager.ROCK_KIT_PREFIX;
        } else if (position == SoundManager.ELECTRO_KIT_IDX) {
            recommendedKitPrefix = SoundManager.ELECTRO_KIT_PREFIX;
        } else {
            recommendedKitPrefix = SoundManager.STD_KIT_PREFIX;
        }
    }

    /**
     * Full setup. It builds the SoundPool backend first, then tries the native engine inside a try
     * block, so that any Throwable (an Error as well as an exception) switches the app to
     * SoundPool playback. The preference Key_CPP_MODE records which backend is in use, and the
     * load timestamp is written on both paths.
     */
    private SoundManager(Context context) {
        Log.v(LOG_TAG, "SoundManager - init called");

        mContext = context;

        // The pool is static, so one left by an earlier instance is released here before being
        // replaced, instead of keeping its loaded samples.
        if (mSoundPool != null) {
            Log.v(LOG_TAG, "SoundManager - What it wasnt null!");
            mSoundPool.release();
            mSoundPool = null;
        }

        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        mHapticManager = HapticManager.getInstance(context);

        // Discards any volume set through setMusicStreamVolume on an earlier instance.
        musicStreamVolume = 0.5f;

        // Attributes given to every stream of the pool built next.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes).setMaxStreams(MAX_STREAMS).build();

        // addSounds must precede loadSounds, which iterates the map addSounds just built. The
        // native name map is filled whether or not the native engine later loads.
        addSounds();
        loadSounds();
        initDrumSoundToBufferIdMap();

        // The same file name that PreferenceManager uses for default preferences; startDrumloop
        // and constructMetronomeTicks read the same file.
        SharedPreferences preferences = mContext.getSharedPreferences(
                mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        try {
            // Written before any native call is attempted; the catch block overwrites it with the
            // SoundPool label.
            editor.putString("Key_CPP_MODE", "Smooth Beats");
            editor.apply();

            // The native steps run in the order setup, load, start, then soft gains. A false
            // result from loadWavAssets is only logged; the native path is kept unless one of
            // these calls throws.
            setUpAudioStream();

            boolean isLoaded = loadWavAssets(mContext.getAssets());
            Log.v(LOG_TAG, "SoundManager = isAllAssetsLoaded:" + isLoaded);

            startAudioStream();
            setSoftDrumItemsGain();

            // Registered only under this flag; unregisterAudioDeviceListener later removes this
            // same listener object.
            if (MenuActivity.isDeviceChangeFallback) {
                mDeviceListener = new MenuActivity.DeviceListener();
                mAudioManager.registerAudioDeviceCallback(mDeviceListener,
                        null);
            }

            // Analytics logging is skipped when the Firebase instance on SplashScreenActivity was
            // never set.
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                // Setting the custom parameters. What did we load successfully?
                Bundle customBundle = new Bundle();
                customBundle.putString("Loaded", "Fine");
                SplashScreenActivity.mFirebaseAnalytics
                        .logEvent("Native_Sounds", customBundle);
            }

        } catch (Throwable t) {
            // Any Throwable from the native steps lands here, including one thrown part way
            // through, after some buffers may already have been loaded.
            Log.v(LOG_TAG, "SoundManager - throwable thrown loading native resources "
                    + t.getMessage());

            // native loading failed, so fall back to SoundPool playback
            MenuActivity.isNonCPlusPlusSoundsNeeded = true;

            // When instance is still null, as on the first getInstance call, this builds a
            // SoundPool-only instance. That constructor releases the pool built above and loads a
            // new one, yet getInstance afterwards stores this outer object as the singleton. When
            // instance is already set, the call returns it and the pool built above is kept.
            loadSoundPoolContingency(mContext);
            editor.putString("Key_CPP_MODE", "Quality Sounds");
            editor.apply();

            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                // Setting the custom parameters. What did we load successfully?
                Bundle customBundle = new Bundle();
                customBundle.putString("Loaded", "Error");
                SplashScreenActivity.mFirebaseAnalytics
                        .logEvent("Native_Sounds", customBundle);
            }
        }

        // Recorded on both the native and the fallback path.
        editor.putLong("Key_Last_Loaded_Sounds_Timestamp",
                System.currentTimeMillis());
        editor.apply();
    }

    // SoundPool-only initialization, without the native audio stream
    private SoundManager(Context context, boolean isSoundPoolWanted) {
        // Lighter setup, used for the SoundPool fallback and forceNewInstance: it makes no native
        // calls, writes no preferences and builds no name-to-buffer map.
        mContext = context;

        if (mSoundPool != null) {
            Log.v(LOG_TAG, "SoundManager - What it wasnt null!");
            mSoundPool.release();
            mSoundPool = null;
        }

        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        mHapticManager = HapticManager.getInstance(context);

        // Full volume here, against 0.5 in the full constructor.
        musicStreamVolume = 1.0f;

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes).setMaxStreams(MAX_STREAMS).build();

        addSounds();
        loadSounds();
    }

    /**
     * Opens the native output stream with NUM_PLAY_CHANNELS channels; the full constructor calls
     * it before any buffer is loaded.
     */
    public void setUpAudioStream() {
        Log.v("jallerel", "SoundManager - setUpAudioStream called");

        MenuActivity.setupAudioStreamNative(NUM_PLAY_CHANNELS);
    }

    /**
     * Loads every native slot from its WAV asset with its pan. Each line calls loadWavAsset before
     * "&& isLoaded", so one failed file does not short-circuit the rest: every slot is attempted,
     * and the result is true only when all of them succeeded. Putting isLoaded first would skip
     * every load after the first failure.
     */
    public boolean loadWavAssets(AssetManager assetManager) {
        boolean isLoaded = loadWavAsset(assetManager, "std_kit_b.wav",
                BUFFER_ID_STD_KIT_B, PAN_B);
        isLoaded = loadWavAsset(assetManager, "std_kit_sn.wav",
                BUFFER_ID_STD_KIT_SN, PAN_SN) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_sn_soft.wav",
                BUFFER_ID_STD_KIT_SN_SOFT, PAN_SN_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_sn_gst.wav",
                BUFFER_ID_STD_KIT_SN_GST, PAN_SN_GST) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_ft.wav",
                BUFFER_ID_STD_KIT_FT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_mt.wav",
                BUFFER_ID_STD_KIT_MT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_ht.wav",
                BUFFER_ID_STD_KIT_HT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_chh.wav",
                BUFFER_ID_STD_KIT_CHH, PAN_CHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_chh_soft.wav",
                BUFFER_ID_STD_KIT_CHH_SOFT, PAN_CHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_ohh.wav",
                BUFFER_ID_STD_KIT_OHH, PAN_OHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_ohh_soft.wav",
                BUFFER_ID_STD_KIT_OHH_SOFT, PAN_OHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_cc.wav",
                BUFFER_ID_STD_KIT_CC, PAN_CC) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_choke.wav",
                BUFFER_ID_STD_KIT_CHOKE, PAN_CHOKE) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_r.wav", BUFFER_ID_STD_KIT_R, PAN_R)
                && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_cow.wav", BUFFER_ID_STD_KIT_COW, PAN_COW) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_clap.wav",
                BUFFER_ID_STD_KIT_CLAP, PAN_CLAP) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_claves.wav",
                BUFFER_ID_STD_KIT_CLAVES, PAN_CLAVES) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_maracas.wav",
                BUFFER_ID_STD_KIT_MARACAS, PAN_MARACAS) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_metronome_bell.wav",
                BUFFER_ID_STD_KIT_METRONOME_BELL, PAN_METRONOME_BELL) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_metronome_click.wav",
                BUFFER_ID_STD_KIT_METRONOME_CLICK, PAN_METRONOME_CLICK) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_snare_rim.wav",
                BUFFER_ID_STD_KIT_SNARE_RIM, PAN_SNARE_RIM) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_sticks.wav",
                BUFFER_ID_STD_KIT_STICKS, PAN_STICKS) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_wood_block_high.wav",
                BUFFER_ID_STD_KIT_WOOD_BLOCK_HIGH, PAN_WOOD_BLOCK_HIGH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_wood_block_low.wav",
                BUFFER_ID_STD_KIT_WOOD_BLOCK_LOW, PAN_WOOD_BLOCK_LOW) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "std_kit_r_bell.wav",
                BUFFER_ID_STD_KIT_R_BELL, PAN_R_BELL) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "jazz_kit_b.wav",
                BUFFER_ID_JAZZ_KIT_B, PAN_B) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_sn.wav",
                BUFFER_ID_JAZZ_KIT_SN, PAN_SN) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_sn_soft.wav",
                BUFFER_ID_JAZZ_KIT_SN_SOFT, PAN_SN_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_sn_swish.wav",
                BUFFER_ID_JAZZ_KIT_SN_SWISH, PAN_SN_SWISH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_snare_rim.wav",
                BUFFER_ID_JAZZ_KIT_SNARE_RIM, PAN_SNARE_RIM) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_ft.wav",
                BUFFER_ID_JAZZ_KIT_FT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_mt.wav",
                BUFFER_ID_JAZZ_KIT_MT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_ht.wav",
                BUFFER_ID_JAZZ_KIT_HT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_chh.wav",
                BUFFER_ID_JAZZ_KIT_CHH, PAN_CHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_chh_soft.wav",
                BUFFER_ID_JAZZ_KIT_CHH_SOFT, PAN_CHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_ohh.wav",
                BUFFER_ID_JAZZ_KIT_OHH, PAN_OHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_ohh_soft.wav",
                BUFFER_ID_JAZZ_KIT_OHH_SOFT, PAN_OHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_cc.wav",
                BUFFER_ID_JAZZ_KIT_CC, PAN_CC) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_choke.wav",
                BUFFER_ID_JAZZ_KIT_CHOKE, PAN_CHOKE) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_r.wav",
                BUFFER_ID_JAZZ_KIT_R, PAN_R) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_r_bell.wav",
                BUFFER_ID_JAZZ_KIT_R_BELL, PAN_R_BELL) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "rock_kit_b.wav",
                BUFFER_ID_ROCK_KIT_B, PAN_B) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_sn.wav",
                BUFFER_ID_ROCK_KIT_SN, PAN_SN) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_sn_soft.wav",
                BUFFER_ID_ROCK_KIT_SN_SOFT, PAN_SN_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_ft.wav",
                BUFFER_ID_ROCK_KIT_FT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_mt.wav",
                BUFFER_ID_ROCK_KIT_MT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_ht.wav",
                BUFFER_ID_ROCK_KIT_HT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_chh.wav",
                BUFFER_ID_ROCK_KIT_CHH, PAN_CHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_chh_soft.wav",
                BUFFER_ID_ROCK_KIT_CHH_SOFT, PAN_CHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_ohh.wav",
                BUFFER_ID_ROCK_KIT_OHH, PAN_OHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_ohh_soft.wav",
                BUFFER_ID_ROCK_KIT_OHH_SOFT, PAN_OHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_cc.wav",
                BUFFER_ID_ROCK_KIT_CC, PAN_CC) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_choke.wav",
                BUFFER_ID_ROCK_KIT_CHOKE, PAN_CHOKE) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_r.wav",
                BUFFER_ID_ROCK_KIT_R, PAN_R) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_r_bell.wav",
                BUFFER_ID_ROCK_KIT_R_BELL, PAN_R_BELL) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "funk_kit_b.wav",
                BUFFER_ID_FUNK_KIT_B, PAN_B) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_sn.wav",
                BUFFER_ID_FUNK_KIT_SN, PAN_SN) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_sn_soft.wav",
                BUFFER_ID_FUNK_KIT_SN_SOFT, PAN_SN_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_ft.wav",
                BUFFER_ID_FUNK_KIT_FT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_mt.wav",
                BUFFER_ID_FUNK_KIT_MT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_ht.wav",
                BUFFER_ID_FUNK_KIT_HT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_chh.wav",
                BUFFER_ID_FUNK_KIT_CHH, PAN_CHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_chh_soft.wav",
                BUFFER_ID_FUNK_KIT_CHH_SOFT, PAN_CHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_ohh.wav",
                BUFFER_ID_FUNK_KIT_OHH, PAN_OHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_ohh_soft.wav",
                BUFFER_ID_FUNK_KIT_OHH_SOFT, PAN_OHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_cc.wav",
                BUFFER_ID_FUNK_KIT_CC, PAN_CC) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_choke.wav",
                BUFFER_ID_FUNK_KIT_CHOKE, PAN_CHOKE) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_r.wav",
                BUFFER_ID_FUNK_KIT_R, PAN_R) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_r_bell.wav",
                BUFFER_ID_FUNK_KIT_R_BELL, PAN_R_BELL) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "electro_kit_b.wav",
                BUFFER_ID_ELECTRO_KIT_B, PAN_B) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_sn.wav",
                BUFFER_ID_ELECTRO_KIT_SN, PAN_SN) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_sn_soft.wav",
                BUFFER_ID_ELECTRO_KIT_SN_SOFT, PAN_SN_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_ft.wav",
                BUFFER_ID_ELECTRO_KIT_FT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_mt.wav",
                BUFFER_ID_ELECTRO_KIT_MT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_ht.wav",
                BUFFER_ID_ELECTRO_KIT_HT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_chh.wav",
                BUFFER_ID_ELECTRO_KIT_CHH, PAN_CHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_chh_soft.wav",
                BUFFER_ID_ELECTRO_KIT_CHH_SOFT, PAN_CHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_ohh.wav",
                BUFFER_ID_ELECTRO_KIT_OHH, PAN_OHH) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_ohh_soft.wav",
                BUFFER_ID_ELECTRO_KIT_OHH_SOFT, PAN_OHH_SOFT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_cc.wav",
                BUFFER_ID_ELECTRO_KIT_CC, PAN_CC) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_choke.wav",
                BUFFER_ID_ELECTRO_KIT_CHOKE, PAN_CHOKE) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_r.wav",
                BUFFER_ID_ELECTRO_KIT_R, PAN_R) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_r_bell.wav",
                BUFFER_ID_ELECTRO_KIT_R_BELL, PAN_R_BELL) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_clap.wav",
                BUFFER_ID_ELECTRO_KIT_CLAP, PAN_CLAP) && isLoaded;

        // Soft ride slots are filled from the same files as the full rides; their lower level
        // comes from setSoftDrumItemsGain.
        isLoaded = loadWavAsset(assetManager, "std_kit_r.wav",
                BUFFER_ID_STD_KIT_R_SOFT, PAN_R) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_r.wav",
                BUFFER_ID_JAZZ_KIT_R_SOFT, PAN_R) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_r.wav",
                BUFFER_ID_ROCK_KIT_R_SOFT, PAN_R) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_r.wav",
                BUFFER_ID_FUNK_KIT_R_SOFT, PAN_R) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_r.wav",
                BUFFER_ID_ELECTRO_KIT_R_SOFT, PAN_R) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "std_kit_mt.wav",
                BUFFER_ID_STD_KIT_MT_SOFT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_mt.wav",
                BUFFER_ID_JAZZ_KIT_MT_SOFT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_mt.wav",
                BUFFER_ID_ROCK_KIT_MT_SOFT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_mt.wav",
                BUFFER_ID_FUNK_KIT_MT_SOFT, PAN_MT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_mt.wav",
                BUFFER_ID_ELECTRO_KIT_MT_SOFT, PAN_MT) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "std_kit_ht.wav",
                BUFFER_ID_STD_KIT_HT_SOFT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_ht.wav",
                BUFFER_ID_JAZZ_KIT_HT_SOFT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_ht.wav",
                BUFFER_ID_ROCK_KIT_HT_SOFT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_ht.wav",
                BUFFER_ID_FUNK_KIT_HT_SOFT, PAN_HT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_ht.wav",
                BUFFER_ID_ELECTRO_KIT_HT_SOFT, PAN_HT) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "std_kit_ft.wav",
                BUFFER_ID_STD_KIT_FT_SOFT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_ft.wav",
                BUFFER_ID_JAZZ_KIT_FT_SOFT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_ft.wav",
                BUFFER_ID_ROCK_KIT_FT_SOFT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_ft.wav",
                BUFFER_ID_FUNK_KIT_FT_SOFT, PAN_FT) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_ft.wav",
                BUFFER_ID_ELECTRO_KIT_FT_SOFT, PAN_FT) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "std_kit_b.wav",
                BUFFER_ID_STD_KIT_B_SOFT, PAN_B) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_b.wav",
                BUFFER_ID_JAZZ_KIT_B_SOFT, PAN_B) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_b.wav",
                BUFFER_ID_ROCK_KIT_B_SOFT, PAN_B) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_b.wav",
                BUFFER_ID_FUNK_KIT_B_SOFT, PAN_B) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_b.wav",
                BUFFER_ID_ELECTRO_KIT_B_SOFT, PAN_B) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "std_kit_r_bell.wav",
                BUFFER_ID_STD_KIT_R_BELL_SOFT, PAN_R_BELL) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "jazz_kit_r_bell.wav",
                BUFFER_ID_JAZZ_KIT_R_BELL_SOFT, PAN_R_BELL) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "rock_kit_r_bell.wav",
                BUFFER_ID_ROCK_KIT_R_BELL_SOFT, PAN_R_BELL) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "funk_kit_r_bell.wav",
                BUFFER_ID_FUNK_KIT_R_BELL_SOFT, PAN_R_BELL) && isLoaded;
        isLoaded = loadWavAsset(assetManager, "electro_kit_r_bell.wav",
                BUFFER_ID_ELECTRO_KIT_R_BELL_SOFT, PAN_R_BELL) && isLoaded;

        // Only the STD kit has soft claves and cowbell, so these two slots have no per-kit
        // siblings.
        isLoaded = loadWavAsset(assetManager, "std_kit_claves.wav",
                BUFFER_ID_STD_KIT_CLAVES_SOFT, PAN_CLAVES) && isLoaded;

        isLoaded = loadWavAsset(assetManager, "std_kit_cow.wav",
                BUFFER_ID_STD_KIT_COW_SOFT, PAN_COW) && isLoaded;

        // Example: if only jazz_kit_sn_swish.wav fails, every other slot is still loaded and false
        // is returned.
        return isLoaded;
    }

    /**
     * Reads one asset fully into memory, then hands the bytes, target slot, pan and sample channel
     * count to the native loader. It returns the native result, or false when the asset cannot be
     * opened or read. Throwables other than IOException propagate to the constructor's catch
     * block.
     */
    public boolean loadWavAsset(AssetManager assetManager, String filename,
                                int sampleId, float pan) {
        boolean isLoaded = false;
        try {
            // AssetManager.openFd works only for assets stored uncompressed in the package. A
            // compressed one throws an IOException here, which ends in the catch below and a false
            // result.
            AssetFileDescriptor assetFileDescriptor = assetManager
                    .openFd(filename);
            FileInputStream stream = assetFileDescriptor.createInputStream();

            // Read the entire audio file into a byte array
            int size = (int) assetFileDescriptor.getLength();

            byte[] wavFileBytes = new byte[size];
            stream.read(wavFileBytes, 0, size);

            // The raw file bytes, header included, go to the native side, which does the parsing.
            isLoaded = MenuActivity.loadWavAssetNative(wavFileBytes, sampleId,
                    pan, NUM_SAMPLE_CHANNELS);
            assetFileDescriptor.close();
        } catch (IOException e) {
            Log.i(LOG_TAG, "SoundManager - IOException:" + e.getMessage());
        }
        return isLoaded;
    }

    /**
     * Starts the native stream opened by setUpAudioStream; the full constructor calls it after the
     * buffers are loaded.
     */
    public void startAudioStream() {
        MenuActivity.startAudioStreamNative();
    }

    /**
     * Each soft buffer gets the fraction of MenuActivity.defaultGain given by its RATIO_*_SOFT
     * constant: 0.3 for SN, R, R_BELL, CLAVES and COW, and 0.5 for the rest. Example: a
     * defaultGain of 0.8 gives 0.24 for a soft snare. The jazz swish has no ratio constant and
     * uses 0.5.
     */
    public void setSoftDrumItemsGain() {
        // ADD NEW SOFT SOUNDS HERE along with their gain.
        setGain(BUFFER_ID_STD_KIT_SN_SOFT,
                MenuActivity.defaultGain * RATIO_SN_SOFT);
        // MenuActivity.defaultGain is read at call time, so a later change to it reaches these
        // soft buffers only when this method runs again.
        setGain(BUFFER_ID_JAZZ_KIT_SN_SOFT,
                MenuActivity.defaultGain * RATIO_SN_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_SN_SOFT,
                MenuActivity.defaultGain * RATIO_SN_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_SN_SOFT,
                MenuActivity.defaultGain * RATIO_SN_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_SN_SOFT,
                MenuActivity.defaultGain * RATIO_SN_SOFT);

        setGain(BUFFER_ID_STD_KIT_CHH_SOFT,
                MenuActivity.defaultGain * RATIO_CHH_SOFT);
        setGain(BUFFER_ID_JAZZ_KIT_CHH_SOFT,
                MenuActivity.defaultGain * RATIO_CHH_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_CHH_SOFT,
                MenuActivity.defaultGain * RATIO_CHH_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_CHH_SOFT,
                MenuActivity.defaultGain * RATIO_CHH_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_CHH_SOFT,
                MenuActivity.defaultGain * RATIO_CHH_SOFT);

        setGain(BUFFER_ID_STD_KIT_OHH_SOFT,
                MenuActivity.defaultGain * RATIO_OHH_SOFT);
        setGain(BUFFER_ID_JAZZ_KIT_OHH_SOFT,
                MenuActivity.defaultGain * RATIO_OHH_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_OHH_SOFT,
                MenuActivity.defaultGain * RATIO_OHH_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_OHH_SOFT,
                MenuActivity.defaultGain * RATIO_OHH_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_OHH_SOFT,
                MenuActivity.defaultGain * RATIO_OHH_SOFT);

        setGain(BUFFER_ID_JAZZ_KIT_SN_SWISH,
                MenuActivity.defaultGain * 0.5f);

        setGain(BUFFER_ID_STD_KIT_R_SOFT,
                MenuActivity.defaultGain * RATIO_R_SOFT);
        setGain(BUFFER_ID_JAZZ_KIT_R_SOFT,
                MenuActivity.defaultGain * RATIO_R_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_R_SOFT,
                MenuActivity.defaultGain * RATIO_R_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_R_SOFT,
                MenuActivity.defaultGain * RATIO_R_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_R_SOFT,
                MenuActivity.defaultGain * RATIO_R_SOFT);

        setGain(BUFFER_ID_STD_KIT_MT_SOFT,
                MenuActivity.defaultGain * RATIO_MT_SOFT);
        setGain(BUFFER_ID_JAZZ_KIT_MT_SOFT,
                MenuActivity.defaultGain * RATIO_MT_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_MT_SOFT,
                MenuActivity.defaultGain * RATIO_MT_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_MT_SOFT,
                MenuActivity.defaultGain * RATIO_MT_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_MT_SOFT,
                MenuActivity.defaultGain * RATIO_MT_SOFT);

        setGain(BUFFER_ID_STD_KIT_HT_SOFT,
                MenuActivity.defaultGain * RATIO_HT_SOFT);
        setGain(BUFFER_ID_JAZZ_KIT_HT_SOFT,
                MenuActivity.defaultGain * RATIO_HT_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_HT_SOFT,
                MenuActivity.defaultGain * RATIO_HT_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_HT_SOFT,
                MenuActivity.defaultGain * RATIO_HT_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_HT_SOFT,
                MenuActivity.defaultGain * RATIO_HT_SOFT);

        setGain(BUFFER_ID_STD_KIT_FT_SOFT,
                MenuActivity.defaultGain * RATIO_FT_SOFT);
        setGain(BUFFER_ID_JAZZ_KIT_FT_SOFT,
                MenuActivity.defaultGain * RATIO_FT_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_FT_SOFT,
                MenuActivity.defaultGain * RATIO_FT_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_FT_SOFT,
                MenuActivity.defaultGain * RATIO_FT_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_FT_SOFT,
                MenuActivity.defaultGain * RATIO_FT_SOFT);

        setGain(BUFFER_ID_STD_KIT_B_SOFT,
                MenuActivity.defaultGain * RATIO_B_SOFT);
        setGain(BUFFER_ID_JAZZ_KIT_B_SOFT,
                MenuActivity.defaultGain * RATIO_B_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_B_SOFT,
                MenuActivity.defaultGain * RATIO_B_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_B_SOFT,
                MenuActivity.defaultGain * RATIO_B_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_B_SOFT,
                MenuActivity.defaultGain * RATIO_B_SOFT);

        setGain(BUFFER_ID_STD_KIT_R_BELL_SOFT,
                MenuActivity.defaultGain * RATIO_R_BELL_SOFT);
        setGain(BUFFER_ID_JAZZ_KIT_R_BELL_SOFT,
                MenuActivity.defaultGain * RATIO_R_BELL_SOFT);
        setGain(BUFFER_ID_ROCK_KIT_R_BELL_SOFT,
                MenuActivity.defaultGain * RATIO_R_BELL_SOFT);
        setGain(BUFFER_ID_FUNK_KIT_R_BELL_SOFT,
                MenuActivity.defaultGain * RATIO_R_BELL_SOFT);
        setGain(BUFFER_ID_ELECTRO_KIT_R_BELL_SOFT,
                MenuActivity.defaultGain * RATIO_R_BELL_SOFT);

        setGain(BUFFER_ID_STD_KIT_CLAVES_SOFT,
                MenuActivity.defaultGain * RATIO_CLAVES_SOFT);

        setGain(BUFFER_ID_STD_KIT_COW_SOFT,
                MenuActivity.defaultGain * RATIO_COW_SOFT);
    }

    /**
     * Pass-through to the native teardown; none of SoundManager's own maps or flags change.
     */
    public void teardownAudioStream() {
        MenuActivity.teardownAudioStreamNative();
    }

    /**
     * Pass-through. The Java maps of names and buffer IDs stay filled after the native buffers are
     * unloaded.
     */
    public void unloadWavAssets() {
        MenuActivity.unloadWavAssetsNative();
    }

    /**
     * bufferId is one of the BUFFER_ID_ constants; setSoftDrumItemsGain uses this method to give
     * the soft slots their level.
     */
    public void setGain(int bufferId, float gain) {
        MenuActivity.setGainNative(bufferId, gain);
    }

    public float getGain(int bufferId) {
        return MenuActivity.getGainNative(bufferId);
    }

    /**
     * Sends a new pan for a slot that was loaded with one of the PAN_ constants.
     */
    public void setPan(int bufferId, float pan) {
        MenuActivity.setPanNative(bufferId, pan);
    }

    public float getPan(int bufferId) {
        return MenuActivity.getPanNative(bufferId);
    }

    /**
     * Does nothing when no listener was registered, which is the case unless
     * MenuActivity.isDeviceChangeFallback was set during full construction.
     */
    public void unregisterAudioDeviceListener() {
        if (mAudioManager != null) {
            if (mDeviceListener != null) {
                mAudioManager.unregisterAudioDeviceCallback(mDeviceListener);
            }
        }
    }

    /**
     * Builds a full instance when none exists or when the shared pool has been released, for
     * example after releaseSoundPool. Otherwise the context argument is ignored and the existing
     * instance is returned, whichever constructor built it. A rebuild repeats all native and
     * SoundPool loading.
     */
    public static SoundManager getInstance(Context context) {
        if (instance == null || mSoundPool == null) {
            instance = new SoundManager(context);
        }

        return instance;
    }

    /**
     * Same test as getInstance, but builds only the SoundPool backend; with a live instance and
     * pool, it returns that instance unchanged.
     */
    public static SoundManager loadSoundPoolContingency(Context context) {
        if (instance == null || mSoundPool == null) {
            instance = new SoundManager(context, true);
        }

        return instance;
    }

    /**
     * Rebuilds the full-name-to-buffer-ID map so that every BUFFER_ID_ constant from 0 to 115 has
     * exactly one name.
     */
    public void initDrumSoundToBufferIdMap() {
        if (drumSoundToNativeBufferId != null) {
            drumSoundToNativeBufferId.clear();
        }
        drumSoundToNativeBufferId = new HashMap<>();

        drumSoundToNativeBufferId.put(STD_KIT_B, BUFFER_ID_STD_KIT_B);
        drumSoundToNativeBufferId.put(STD_KIT_SN, BUFFER_ID_STD_KIT_SN);
        drumSoundToNativeBufferId.put(STD_KIT_SN_SOFT, BUFFER_ID_STD_KIT_SN_SOFT);
        drumSoundToNativeBufferId.put(STD_KIT_SN_GST, BUFFER_ID_STD_KIT_SN_GST);
        drumSoundToNativeBufferId.put(STD_KIT_FT, BUFFER_ID_STD_KIT_FT);
        drumSoundToNativeBufferId.put(STD_KIT_MT, BUFFER_ID_STD_KIT_MT);
        drumSoundToNativeBufferId.put(STD_KIT_HT, BUFFER_ID_STD_KIT_HT);
        drumSoundToNativeBufferId.put(STD_KIT_CHH, BUFFER_ID_STD_KIT_CHH);
        drumSoundToNativeBufferId.put(STD_KIT_CHH_SOFT, BUFFER_ID_STD_KIT_CHH_SOFT);
        drumSoundToNativeBufferId.put(STD_KIT_OHH, BUFFER_ID_STD_KIT_OHH);
        drumSoundToNativeBufferId.put(STD_KIT_OHH_SOFT, BUFFER_ID_STD_KIT_OHH_SOFT);
        drumSoundToNativeBufferId.put(STD_KIT_CC, BUFFER_ID_STD_KIT_CC);
        drumSoundToNativeBufferId.put(STD_KIT_CHOKE, BUFFER_ID_STD_KIT_CHOKE);
        drumSoundToNativeBufferId.put(STD_KIT_R, BUFFER_ID_STD_KIT_R);
        drumSoundToNativeBufferId.put(STD_KIT_COW, BUFFER_ID_STD_KIT_COW);
        drumSoundToNativeBufferId.put(STD_KIT_CLAP, BUFFER_ID_STD_KIT_CLAP);
        drumSoundToNativeBufferId.put(STD_KIT_CLAVES, BUFFER_ID_STD_KIT_CLAVES);
        drumSoundToNativeBufferId.put(STD_KIT_MARACAS, BUFFER_ID_STD_KIT_MARACAS);
        drumSoundToNativeBufferId.put(STD_KIT_METRONOME_BELL, BUFFER_ID_STD_KIT_METRONOME_BELL);
        drumSoundToNativeBufferId.put(STD_KIT_METRONOME_CLICK, BUFFER_ID_STD_KIT_METRONOME_CLICK);
        drumSoundToNativeBufferId.put(STD_KIT_SNARE_RIM, BUFFER_ID_STD_KIT_SNARE_RIM);
        drumSoundToNativeBufferId.put(STD_KIT_STICKS, BUFFER_ID_STD_KIT_STICKS);
        drumSoundToNativeBufferId.put(STD_KIT_WOOD_BLOCK_HIGH, BUFFER_ID_STD_KIT_WOOD_BLOCK_HIGH);
        drumSoundToNativeBufferId.put(STD_KIT_WOOD_BLOCK_LOW, BUFFER_ID_STD_KIT_WOOD_BLOCK_LOW);
        drumSoundToNativeBufferId.put(STD_KIT_R_BELL, BUFFER_ID_STD_KIT_R_BELL);

        drumSoundToNativeBufferId.put(JAZZ_KIT_B, BUFFER_ID_JAZZ_KIT_B);
        drumSoundToNativeBufferId.put(JAZZ_KIT_CC, BUFFER_ID_JAZZ_KIT_CC);
        drumSoundToNativeBufferId.put(JAZZ_KIT_CHH, BUFFER_ID_JAZZ_KIT_CHH);
        drumSoundToNativeBufferId.put(JAZZ_KIT_CHH_SOFT, BUFFER_ID_JAZZ_KIT_CHH_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_CHOKE, BUFFER_ID_JAZZ_KIT_CHOKE);
        drumSoundToNativeBufferId.put(JAZZ_KIT_FT, BUFFER_ID_JAZZ_KIT_FT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_HT, BUFFER_ID_JAZZ_KIT_HT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_MT, BUFFER_ID_JAZZ_KIT_MT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_OHH, BUFFER_ID_JAZZ_KIT_OHH);
        drumSoundToNativeBufferId.put(JAZZ_KIT_OHH_SOFT, BUFFER_ID_JAZZ_KIT_OHH_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_R, BUFFER_ID_JAZZ_KIT_R);
        drumSoundToNativeBufferId.put(JAZZ_KIT_R_BELL, BUFFER_ID_JAZZ_KIT_R_BELL);
        drumSoundToNativeBufferId.put(JAZZ_KIT_SN, BUFFER_ID_JAZZ_KIT_SN);
        drumSoundToNativeBufferId.put(JAZZ_KIT_SN_SOFT, BUFFER_ID_JAZZ_KIT_SN_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_SN_SWISH, BUFFER_ID_JAZZ_KIT_SN_SWISH);
        drumSoundToNativeBufferId.put(JAZZ_KIT_SNARE_RIM, BUFFER_ID_JAZZ_KIT_SNARE_RIM);

        drumSoundToNativeBufferId.put(ROCK_KIT_B, BUFFER_ID_ROCK_KIT_B);
        drumSoundToNativeBufferId.put(ROCK_KIT_SN, BUFFER_ID_ROCK_KIT_SN);
        drumSoundToNativeBufferId.put(ROCK_KIT_SN_SOFT, BUFFER_ID_ROCK_KIT_SN_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_FT, BUFFER_ID_ROCK_KIT_FT);
        drumSoundToNativeBufferId.put(ROCK_KIT_MT, BUFFER_ID_ROCK_KIT_MT);
        drumSoundToNativeBufferId.put(ROCK_KIT_HT, BUFFER_ID_ROCK_KIT_HT);
        drumSoundToNativeBufferId.put(ROCK_KIT_CHH, BUFFER_ID_ROCK_KIT_CHH);
        drumSoundToNativeBufferId.put(ROCK_KIT_CHH_SOFT, BUFFER_ID_ROCK_KIT_CHH_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_OHH, BUFFER_ID_ROCK_KIT_OHH);
        drumSoundToNativeBufferId.put(ROCK_KIT_OHH_SOFT, BUFFER_ID_ROCK_KIT_OHH_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_CC, BUFFER_ID_ROCK_KIT_CC);
        drumSoundToNativeBufferId.put(ROCK_KIT_CHOKE, BUFFER_ID_ROCK_KIT_CHOKE);
        drumSoundToNativeBufferId.put(ROCK_KIT_R, BUFFER_ID_ROCK_KIT_R);
        drumSoundToNativeBufferId.put(ROCK_KIT_R_BELL, BUFFER_ID_ROCK_KIT_R_BELL);

        drumSoundToNativeBufferId.put(FUNK_KIT_B, BUFFER_ID_FUNK_KIT_B);
        drumSoundToNativeBufferId.put(FUNK_KIT_SN, BUFFER_ID_FUNK_KIT_SN);
        drumSoundToNativeBufferId.put(FUNK_KIT_SN_SOFT, BUFFER_ID_FUNK_KIT_SN_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_FT, BUFFER_ID_FUNK_KIT_FT);
        drumSoundToNativeBufferId.put(FUNK_KIT_MT, BUFFER_ID_FUNK_KIT_MT);
        drumSoundToNativeBufferId.put(FUNK_KIT_HT, BUFFER_ID_FUNK_KIT_HT);
        drumSoundToNativeBufferId.put(FUNK_KIT_CHH, BUFFER_ID_FUNK_KIT_CHH);
        drumSoundToNativeBufferId.put(FUNK_KIT_CHH_SOFT, BUFFER_ID_FUNK_KIT_CHH_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_OHH, BUFFER_ID_FUNK_KIT_OHH);
        drumSoundToNativeBufferId.put(FUNK_KIT_OHH_SOFT, BUFFER_ID_FUNK_KIT_OHH_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_CC, BUFFER_ID_FUNK_KIT_CC);
        drumSoundToNativeBufferId.put(FUNK_KIT_CHOKE, BUFFER_ID_FUNK_KIT_CHOKE);
        drumSoundToNativeBufferId.put(FUNK_KIT_R, BUFFER_ID_FUNK_KIT_R);
        drumSoundToNativeBufferId.put(FUNK_KIT_R_BELL, BUFFER_ID_FUNK_KIT_R_BELL);

        drumSoundToNativeBufferId.put(ELECTRO_KIT_B, BUFFER_ID_ELECTRO_KIT_B);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_SN, BUFFER_ID_ELECTRO_KIT_SN);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_SN_SOFT, BUFFER_ID_ELECTRO_KIT_SN_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_FT, BUFFER_ID_ELECTRO_KIT_FT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_MT, BUFFER_ID_ELECTRO_KIT_MT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_HT, BUFFER_ID_ELECTRO_KIT_HT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_CHH, BUFFER_ID_ELECTRO_KIT_CHH);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_CHH_SOFT, BUFFER_ID_ELECTRO_KIT_CHH_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_OHH, BUFFER_ID_ELECTRO_KIT_OHH);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_OHH_SOFT, BUFFER_ID_ELECTRO_KIT_OHH_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_CC, BUFFER_ID_ELECTRO_KIT_CC);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_CHOKE, BUFFER_ID_ELECTRO_KIT_CHOKE);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_R, BUFFER_ID_ELECTRO_KIT_R);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_R_BELL, BUFFER_ID_ELECTRO_KIT_R_BELL);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_CLAP, BUFFER_ID_ELECTRO_KIT_CLAP);

        // Soft names point at the 84-115 slots; getDrumIndex builds these keys when a tick map
        // names, for example, R_SOFT.
        drumSoundToNativeBufferId.put(STD_KIT_R_SOFT, BUFFER_ID_STD_KIT_R_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_R_SOFT, BUFFER_ID_JAZZ_KIT_R_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_R_SOFT, BUFFER_ID_ROCK_KIT_R_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_R_SOFT, BUFFER_ID_FUNK_KIT_R_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_R_SOFT, BUFFER_ID_ELECTRO_KIT_R_SOFT);

        drumSoundToNativeBufferId.put(STD_KIT_MT_SOFT, BUFFER_ID_STD_KIT_MT_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_MT_SOFT, BUFFER_ID_JAZZ_KIT_MT_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_MT_SOFT, BUFFER_ID_ROCK_KIT_MT_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_MT_SOFT, BUFFER_ID_FUNK_KIT_MT_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_MT_SOFT, BUFFER_ID_ELECTRO_KIT_MT_SOFT);

        drumSoundToNativeBufferId.put(STD_KIT_HT_SOFT, BUFFER_ID_STD_KIT_HT_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_HT_SOFT, BUFFER_ID_JAZZ_KIT_HT_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_HT_SOFT, BUFFER_ID_ROCK_KIT_HT_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_HT_SOFT, BUFFER_ID_FUNK_KIT_HT_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_HT_SOFT, BUFFER_ID_ELECTRO_KIT_HT_SOFT);

        drumSoundToNativeBufferId.put(STD_KIT_FT_SOFT, BUFFER_ID_STD_KIT_FT_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_FT_SOFT, BUFFER_ID_JAZZ_KIT_FT_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_FT_SOFT, BUFFER_ID_ROCK_KIT_FT_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_FT_SOFT, BUFFER_ID_FUNK_KIT_FT_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_FT_SOFT, BUFFER_ID_ELECTRO_KIT_FT_SOFT);

        drumSoundToNativeBufferId.put(STD_KIT_B_SOFT, BUFFER_ID_STD_KIT_B_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_B_SOFT, BUFFER_ID_JAZZ_KIT_B_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_B_SOFT, BUFFER_ID_ROCK_KIT_B_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_B_SOFT, BUFFER_ID_FUNK_KIT_B_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_B_SOFT, BUFFER_ID_ELECTRO_KIT_B_SOFT);

        drumSoundToNativeBufferId.put(STD_KIT_R_BELL_SOFT, BUFFER_ID_STD_KIT_R_BELL_SOFT);
        drumSoundToNativeBufferId.put(JAZZ_KIT_R_BELL_SOFT, BUFFER_ID_JAZZ_KIT_R_BELL_SOFT);
        drumSoundToNativeBufferId.put(ROCK_KIT_R_BELL_SOFT, BUFFER_ID_ROCK_KIT_R_BELL_SOFT);
        drumSoundToNativeBufferId.put(FUNK_KIT_R_BELL_SOFT, BUFFER_ID_FUNK_KIT_R_BELL_SOFT);
        drumSoundToNativeBufferId.put(ELECTRO_KIT_R_BELL_SOFT, BUFFER_ID_ELECTRO_KIT_R_BELL_SOFT);

        drumSoundToNativeBufferId.put(STD_KIT_CLAVES_SOFT, BUFFER_ID_STD_KIT_CLAVES_SOFT);
        drumSoundToNativeBufferId.put(STD_KIT_COW_SOFT, BUFFER_ID_STD_KIT_COW_SOFT);
    }

    /**
     * Maps each full sound name to the raw resource SoundPool loads for it. The soft ride, tom,
     * bass, ride bell, claves and cowbell names reuse their full-hit resource. They load as
     * separate SoundPool sounds of the same audio, and sound softer only through the 0.3 factor in
     * playSound.
     */
    public void addSounds() {
        sounds = new HashMap<>();
        sounds.put(STD_KIT_STICKS, R.raw.std_kit_sticks);
        sounds.put(STD_KIT_B, R.raw.std_kit_b);
        sounds.put(STD_KIT_SN, R.raw.std_kit_sn);
        sounds.put(STD_KIT_SN_SOFT, R.raw.std_kit_sn_soft);
        sounds.put(STD_KIT_SN_GST, R.raw.std_kit_sn_gst);
        sounds.put(STD_KIT_FT, R.raw.std_kit_ft);
        sounds.put(STD_KIT_MT, R.raw.std_kit_mt);
        sounds.put(STD_KIT_HT, R.raw.std_kit_ht);
        sounds.put(STD_KIT_CHH, R.raw.std_kit_chh);
        sounds.put(STD_KIT_CHH_SOFT, R.raw.std_kit_chh_soft);
        sounds.put(STD_KIT_OHH, R.raw.std_kit_ohh);
        sounds.put(STD_KIT_OHH_SOFT, R.raw.std_kit_ohh_soft);
        sounds.put(STD_KIT_CC, R.raw.std_kit_cc);
        sounds.put(STD_KIT_CHOKE, R.raw.std_kit_choke);
        sounds.put(STD_KIT_R, R.raw.std_kit_r);
        sounds.put(STD_KIT_COW, R.raw.std_kit_cow);
        sounds.put(STD_KIT_CLAP, R.raw.std_kit_clap);
        sounds.put(STD_KIT_CLAVES, R.raw.std_kit_claves);
        sounds.put(STD_KIT_MARACAS, R.raw.std_kit_maracas);
        sounds.put(STD_KIT_METRONOME_BELL, R.raw.std_kit_metronome_bell);
        sounds.put(STD_KIT_METRONOME_CLICK, R.raw.std_kit_metronome_click);
        sounds.put(STD_KIT_SNARE_RIM, R.raw.std_kit_snare_rim);
        sounds.put(STD_KIT_WOOD_BLOCK_HIGH, R.raw.std_kit_wood_block_high);
        sounds.put(STD_KIT_WOOD_BLOCK_LOW, R.raw.std_kit_wood_block_low);
        sounds.put(STD_KIT_R_BELL, R.raw.std_kit_r_bell);

        sounds.put(JAZZ_KIT_B, R.raw.jazz_kit_b);
        sounds.put(JAZZ_KIT_SN, R.raw.jazz_kit_sn);
        sounds.put(JAZZ_KIT_SN_SOFT, R.raw.jazz_kit_sn_soft);
        sounds.put(JAZZ_KIT_SN_SWISH, R.raw.jazz_kit_sn_swish);
        sounds.put(JAZZ_KIT_SNARE_RIM, R.raw.jazz_kit_snare_rim);
        sounds.put(JAZZ_KIT_FT, R.raw.jazz_kit_ft);
        sounds.put(JAZZ_KIT_MT, R.raw.jazz_kit_mt);
        sounds.put(JAZZ_KIT_HT, R.raw.jazz_kit_ht);
        sounds.put(JAZZ_KIT_CHH, R.raw.jazz_kit_chh);
        sounds.put(JAZZ_KIT_CHH_SOFT, R.raw.jazz_kit_chh_soft);
        sounds.put(JAZZ_KIT_OHH, R.raw.jazz_kit_ohh);
        sounds.put(JAZZ_KIT_OHH_SOFT, R.raw.jazz_kit_ohh_soft);
        sounds.put(JAZZ_KIT_CC, R.raw.jazz_kit_cc);
        sounds.put(JAZZ_KIT_CHOKE, R.raw.jazz_kit_choke);
        sounds.put(JAZZ_KIT_R, R.raw.jazz_kit_r);
        sounds.put(JAZZ_KIT_R_BELL, R.raw.jazz_kit_r_bell);

        sounds.put(ROCK_KIT_B, R.raw.rock_kit_b);
        sounds.put(ROCK_KIT_SN, R.raw.rock_kit_sn);
        sounds.put(ROCK_KIT_SN_SOFT, R.raw.rock_kit_sn_soft);
        sounds.put(ROCK_KIT_FT, R.raw.rock_kit_ft);
        sounds.put(ROCK_KIT_MT, R.raw.rock_kit_mt);
        sounds.put(ROCK_KIT_HT, R.raw.rock_kit_ht);
        sounds.put(ROCK_KIT_CHH, R.raw.rock_kit_chh);
        sounds.put(ROCK_KIT_CHH_SOFT, R.raw.rock_kit_chh_soft);
        sounds.put(ROCK_KIT_OHH, R.raw.rock_kit_ohh);
        sounds.put(ROCK_KIT_OHH_SOFT, R.raw.rock_kit_ohh_soft);
        sounds.put(ROCK_KIT_CC, R.raw.rock_kit_cc);
        sounds.put(ROCK_KIT_CHOKE, R.raw.rock_kit_choke);
        sounds.put(ROCK_KIT_R, R.raw.rock_kit_r);
        sounds.put(ROCK_KIT_R_BELL, R.raw.rock_kit_r_bell);

        sounds.put(FUNK_KIT_B, R.raw.funk_kit_b);
        sounds.put(FUNK_KIT_SN, R.raw.funk_kit_sn);
        sounds.put(FUNK_KIT_SN_SOFT, R.raw.funk_kit_sn_soft);
        sounds.put(FUNK_KIT_FT, R.raw.funk_kit_ft);
        sounds.put(FUNK_KIT_MT, R.raw.funk_kit_mt);
        sounds.put(FUNK_KIT_HT, R.raw.funk_kit_ht);
        sounds.put(FUNK_KIT_CHH, R.raw.funk_kit_chh);
        sounds.put(FUNK_KIT_CHH_SOFT, R.raw.funk_kit_chh_soft);
        sounds.put(FUNK_KIT_OHH, R.raw.funk_kit_ohh);
        sounds.put(FUNK_KIT_OHH_SOFT, R.raw.funk_kit_ohh_soft);
        sounds.put(FUNK_KIT_CC, R.raw.funk_kit_cc);
        sounds.put(FUNK_KIT_CHOKE, R.raw.funk_kit_choke);
        sounds.put(FUNK_KIT_R, R.raw.funk_kit_r);
        sounds.put(FUNK_KIT_R_BELL, R.raw.funk_kit_r_bell);

        sounds.put(ELECTRO_KIT_B, R.raw.electro_kit_b);
        sounds.put(ELECTRO_KIT_SN, R.raw.electro_kit_sn);
        sounds.put(ELECTRO_KIT_SN_SOFT, R.raw.electro_kit_sn_soft);
        sounds.put(ELECTRO_KIT_FT, R.raw.electro_kit_ft);
        sounds.put(ELECTRO_KIT_MT, R.raw.electro_kit_mt);
        sounds.put(ELECTRO_KIT_HT, R.raw.electro_kit_ht);
        sounds.put(ELECTRO_KIT_CHH, R.raw.electro_kit_chh);
        sounds.put(ELECTRO_KIT_CHH_SOFT, R.raw.electro_kit_chh_soft);
        sounds.put(ELECTRO_KIT_OHH, R.raw.electro_kit_ohh);
        sounds.put(ELECTRO_KIT_OHH_SOFT, R.raw.electro_kit_ohh_soft);
        sounds.put(ELECTRO_KIT_CC, R.raw.electro_kit_cc);
        sounds.put(ELECTRO_KIT_CHOKE, R.raw.electro_kit_choke);
        sounds.put(ELECTRO_KIT_R, R.raw.electro_kit_r);
        sounds.put(ELECTRO_KIT_R_BELL, R.raw.electro_kit_r_bell);
        sounds.put(ELECTRO_KIT_CLAP, R.raw.electro_kit_clap);

        sounds.put(STD_KIT_R_SOFT, R.raw.std_kit_r);
        sounds.put(JAZZ_KIT_R_SOFT, R.raw.jazz_kit_r);
        sounds.put(ROCK_KIT_R_SOFT, R.raw.rock_kit_r);
        sounds.put(FUNK_KIT_R_SOFT, R.raw.funk_kit_r);
        sounds.put(ELECTRO_KIT_R_SOFT, R.raw.electro_kit_r);

        sounds.put(STD_KIT_MT_SOFT, R.raw.std_kit_mt);
        sounds.put(JAZZ_KIT_MT_SOFT, R.raw.jazz_kit_mt);
        sounds.put(ROCK_KIT_MT_SOFT, R.raw.rock_kit_mt);
        sounds.put(FUNK_KIT_MT_SOFT, R.raw.funk_kit_mt);
        sounds.put(ELECTRO_KIT_MT_SOFT, R.raw.electro_kit_mt);

        sounds.put(STD_KIT_HT_SOFT, R.raw.std_kit_ht);
        sounds.put(JAZZ_KIT_HT_SOFT, R.raw.jazz_kit_ht);
        sounds.put(ROCK_KIT_HT_SOFT, R.raw.rock_kit_ht);
        sounds.put(FUNK_KIT_HT_SOFT, R.raw.funk_kit_ht);
        sounds.put(ELECTRO_KIT_HT_SOFT, R.raw.electro_kit_ht);

        sounds.put(STD_KIT_FT_SOFT, R.raw.std_kit_ft);
        sounds.put(JAZZ_KIT_FT_SOFT, R.raw.jazz_kit_ft);
        sounds.put(ROCK_KIT_FT_SOFT, R.raw.rock_kit_ft);
        sounds.put(FUNK_KIT_FT_SOFT, R.raw.funk_kit_ft);
        sounds.put(ELECTRO_KIT_FT_SOFT, R.raw.electro_kit_ft);

        sounds.put(STD_KIT_B_SOFT, R.raw.std_kit_b);
        sounds.put(JAZZ_KIT_B_SOFT, R.raw.jazz_kit_b);
        sounds.put(ROCK_KIT_B_SOFT, R.raw.rock_kit_b);
        sounds.put(FUNK_KIT_B_SOFT, R.raw.funk_kit_b);
        sounds.put(ELECTRO_KIT_B_SOFT, R.raw.electro_kit_b);

        sounds.put(STD_KIT_R_BELL_SOFT, R.raw.std_kit_r_bell);
        sounds.put(JAZZ_KIT_R_BELL_SOFT, R.raw.jazz_kit_r_bell);
        sounds.put(ROCK_KIT_R_BELL_SOFT, R.raw.rock_kit_r_bell);
        sounds.put(FUNK_KIT_R_BELL_SOFT, R.raw.funk_kit_r_bell);
        sounds.put(ELECTRO_KIT_R_BELL_SOFT, R.raw.electro_kit_r_bell);

        sounds.put(STD_KIT_CLAVES_SOFT, R.raw.std_kit_claves);
        sounds.put(STD_KIT_COW_SOFT, R.raw.std_kit_cow);

    }

    /**
     * Loads every entry of sounds into the shared pool and records the resulting IDs in a fresh
     * soundsLoaded map.
     */
    private void loadSounds() {

        // With no pool, this builds a new full instance, whose own constructor loads the sounds,
        // and returns without touching soundsLoaded.
        if (mSoundPool == null) {
            Log.e(LOG_TAG, "mSoundPool is null. Reinstantiating audio");

            instance = new SoundManager(mContext);

            return;
        }

        soundsLoaded = new HashMap<String, Integer>();

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
        }

        // HashMap iteration order is unspecified, so the load order and the IDs handed out may
        // differ between runs; playback always looks sounds up by name.
        for (Map.Entry<String, Integer> entryWrapper : sounds.entrySet()) {
            int keyId = entryWrapper.getValue().intValue();
            String keyName = entryWrapper.getKey();
            if (mSoundPool != null) {
                // Priority argument 1. A returned 0 is treated as a failed load and leaves that
                // name out of soundsLoaded, so playSound later logs it as not found or uses a
                // fallback kit.
                int soundId = mSoundPool.load(mContext, keyId, 1);
                if (soundId != 0) {
                    if (soundsLoaded != null) {
                        // Each new sound is played once, straight after loading, at zero left and
                        // right volume, so nothing is heard.
                        mSoundPool.play(soundId, musicStreamVolume * 0,
                                musicStreamVolume * 0, 1, 0, 1);
                        soundsLoaded.put(keyName, soundId);
                    }
                }
            }
        }

        // Set even when some loads returned 0.
        hasLoadedSounds = true;
    }

    /**
     * Always discards the shared pool and builds a SoundPool-only instance, unlike getInstance,
     * which rebuilds only when something is missing. No native setup happens here.
     */
    public static SoundManager forceNewInstance(Context context) {
        Log.v("jallerel", "SoundManager forceNewInstance called");
        if (mSoundPool != null) {
            Log.v("SoundManager", "SoundManager releasing soundPool");
            mSoundPool.release();
            mSoundPool = null;
        }
        instance = new SoundManager(context, true);
        return instance;
    }

    /**
     * Triggers a native buffer directly by ID, bypassing name lookup, kit choice, swapping and
     * volume ratios.
     */
    public void playSound(int bufferId) {
        MenuActivity.triggerNative(bufferId);
    }

    /**
     * Resolves a bare drum name and native kit name to a buffer ID. Example with kit ROCK and drum
     * SN_SWISH: ROCK_KIT_SN_SWISH is missing; the current prefix is ROCK_KIT_, so STD_KIT_SN_SWISH
     * is tried and is also missing; then JAZZ_KIT_SN_SWISH gives 28. A name found nowhere yields
     * BUFFER_ID_STD_KIT_SN, so an unknown sound plays as a snare.
     */
    public static int getDrumIndex(String drumName, String kitName) {

        // kitName is a native name such as JAZZ, not a Java prefix; JAZZ + _KIT_ + B gives
        // JAZZ_KIT_B.
        String key = kitName + "_KIT_" + drumName;

        // check for the drum in the specified kit
        if (!drumSoundToNativeBufferId.containsKey(key)) {
            // If the drum was not found in the specified kit and it is the Jazz, Rock, Funk, or Electro kits,
            // check the std Kit
            if (JAZZ_KIT_PREFIX.equals(recommendedKitPrefix) ||
                    ROCK_KIT_PREFIX.equals(recommendedKitPrefix) ||
                    FUNK_KIT_PREFIX.equals(recommendedKitPrefix) ||
                    ELECTRO_KIT_PREFIX.equals(recommendedKitPrefix)) {
                // The STD fallback depends on recommendedKitPrefix, not on kitName. When the
                // current kit is STD, the key is left as built and only the jazz fallback follows;
                // for example, kit STD with drum SN_SWISH goes straight to JAZZ_KIT_SN_SWISH.
                key = STD_KIT_PREFIX + drumName;
            }

            // if the drum was again not found, then check the Jazz kit
            if (!drumSoundToNativeBufferId.containsKey(key)) {
                key = JAZZ_KIT_PREFIX + drumName;
            }
        }

        // If the key is found in the drumSoundToNativeBufferId map, return the corresponding value,
        // otherwise, return the default BUFFER_ID_STD_KIT_SN
        return drumSoundToNativeBufferId != null
                && drumSoundToNativeBufferId.containsKey(key)
                // HH & R swapping scenarios are handled in playSound.
                // So, we don't need to check for R and CHH here
                ? drumSoundToNativeBufferId.get(key)
                : BUFFER_ID_STD_KIT_SN;
    }

    /**
     * Plays a bare drum name on the current kit. The swap comes first; then the SoundPool path
     * runs when either MenuActivity flag asks for it, and the native path otherwise.
     * fractionOfMaxIntensity scales only SoundPool hits; native loudness comes from each slot's
     * gain.
     */
    public void playSound(String drumSound, float fractionOfMaxIntensity) {
        if (MenuActivity.isSwapHHWithRide
                && swapMap.containsKey(drumSound)) {
            // perform the swap
            drumSound = swapMap.get(drumSound);
        }

        if (MenuActivity.isNonCPlusPlusSoundsNeeded
                || MenuActivity.isSoundPoolModeWanted) {
            // If the shared SoundPool state looks empty, a new full instance is built. This call
            // then continues on the current object, using the refreshed static pool and
            // soundsLoaded.
            if (soundsLoaded == null || mSoundPool == null
                    || soundsLoaded.size() < 1) {
                Log.e("SoundManager",
                        "Sound not already instantiated soundsLoaded:"
                                + soundsLoaded + " mSoundPool:" + mSoundPool
                                + " reinstantiaing with context:" + mContext);

                // Create a new instance if things become finicky
                instance = new SoundManager(mContext);
            }

            // Ratios are keyed by bare drum names; "FT_SOFT" takes the "FT" ratio. Names not in
            // volumeRatioMap play at 1.0.
            float volumeRatio = (drumSound != null) ? getVolumeRatio(drumSound) : 1.0f;

            // 0 means no sound was found. That skips the play below, but the stop steps before it
            // still run.
            int soundId = 0;

            // Lookup chain example, with kit FUNK_KIT_ and drum SN_GST: FUNK_KIT_SN_GST is not
            // loaded, but FUNK_KIT_ is in jazzKitPrefixes and STD_KIT_SN_GST is loaded, so the STD
            // ghost snare plays. For kit JAZZ_KIT_ only the STD fallback applies, and for STD_KIT_
            // only the jazz one.
            String modifiedSound = recommendedKitPrefix + drumSound;

            if (soundsLoaded.containsKey(modifiedSound)) {
                soundId = soundsLoaded.get(modifiedSound);
            } else if (jazzKitPrefixes.contains(recommendedKitPrefix) &&
                    soundsLoaded.containsKey(STD_KIT_PREFIX + drumSound)) {
                soundId = soundsLoaded.get(STD_KIT_PREFIX + drumSound);
            } else if (stdKitPrefixes.contains(recommendedKitPrefix) &&
                    soundsLoaded.containsKey(JAZZ_KIT_PREFIX + drumSound)) {
                soundId = soundsLoaded.get(JAZZ_KIT_PREFIX + drumSound);
            } else {
                Log.e(LOG_TAG, "Key not found in soundsLoaded: " + modifiedSound);
            }

            // Stops streams by arithmetic on the last stream ID. If the last play returned 20,
            // this stops 16, 15, 14 and 13 and leaves 17 to 20 running; SoundPool.stop has no
            // effect on an ID that is not playing.
            if (mSoundPool != null && currentStreamId != 0) {
                mSoundPool.stop(currentStreamId - 4);
                mSoundPool.stop(currentStreamId - 5);
                mSoundPool.stop(currentStreamId - 6);
                mSoundPool.stop(currentStreamId - 7);
            }

            // Stops the previous stream of the same drum. Keys are stored with _SOFT removed but
            // checked with the name as given. So a CHH hit cuts off a ringing CHH or CHH_SOFT,
            // while a CHH_SOFT hit cuts off neither.
            if (setOfDrumSounds.contains(drumSound)) {
                int streamId = drumSoundStreamMap.get(drumSound);
                mSoundPool.stop(streamId);

                // remove the stream id from the set and map
                setOfDrumSounds.remove(drumSound);
                drumSoundStreamMap.remove(drumSound);
            }

            if (mSoundPool != null && soundId != 0) {
                // Outside a running loop, every SoundPool hit is played at zero volume.
                if (isDrumloopDesired) {
                    // Soft names get a fixed 0.3 factor. Example with volume 0.5, intensity 1.0
                    // and ratio 1.0: a soft hit plays at 0.15 per side, a full hit at 0.5.
                    if (drumSound != null && drumSound.endsWith("_SOFT")) {
                        currentStreamId = mSoundPool.play(soundId,
                                musicStreamVolume * 0.3f * fractionOfMaxIntensity * volumeRatio,
                                musicStreamVolume * 0.3f * fractionOfMaxIntensity * volumeRatio,
                                1, 0, rate);
                    } else {
                        currentStreamId = mSoundPool.play(soundId, musicStreamVolume
                                * fractionOfMaxIntensity * volumeRatio,
                                musicStreamVolume * fractionOfMaxIntensity * volumeRatio,
                                1, 0, rate);
                    }
                } else {
                    // Played silently, yet it still replaces currentStreamId and records the
                    // stream for the same-drum stop above.
                    currentStreamId = mSoundPool.play(soundId, 0.0f,
                            0.0f, 1, 0, rate);
                }

                // Strips the soft suffix before recording; for example, OHH_SOFT is stored as OHH.
                if (drumSound.contains("_SOFT")) {
                    drumSound = drumSound.substring(0, drumSound.length() - "_SOFT".length());
                }

                // add the stream id to the set and map
                setOfDrumSounds.add(drumSound);
                drumSoundStreamMap.put(drumSound, currentStreamId);
            }
        } else {
            // Converts the Java kit prefix to its native name, STD when unmapped, and lets
            // getDrumIndex apply its fallbacks.
            int bufferId = getDrumIndex(drumSound,
                    kitPrefixMap.getOrDefault(recommendedKitPrefix, NATIVE_STD_KIT_PREFIX));

            // Any Throwable from the native trigger is logged and dropped, so a failing hit never
            // ends the loop thread that called it.
            try {
                MenuActivity.triggerNative(bufferId);
            } catch (Throwable t) {

                Log.v(LOG_TAG, "Throwable thrown playing native sound drumSound:"
                        + drumSound + " Exception:" + t.getMessage());
            }
        }
    }

    /**
     * Used by later SoundPool plays only; SoundPool accepts rates from 0.5 to 2.0.
     */
    public void setRate(float drumloopRate) {
        rate = drumloopRate;
    }

    /**
     * Lasts until the next constructor run, which resets it.
     */
    public void setMusicStreamVolume(float volume) {
        musicStreamVolume = volume;
    }

    /**
     * Static hit used alongside the loop. In SoundPool mode it applies no ride/hi-hat swap, kit
     * fallback, volume ratio, soft factor or silent mode, and stops only its own previous stream.
     * A name not loaded for the current kit plays nothing, but still stops the previous
     * accompanying stream. The native branch resolves names through getDrumIndex, like playSound.
     */
    public static void playAccompanyingSound(String drumSound,
                                             float fractionOfMaxIntensity) {

        if (MenuActivity.isNonCPlusPlusSoundsNeeded
                || MenuActivity.isSoundPoolModeWanted) {
            int soundId = 0;
            String modifiedSound = recommendedKitPrefix + drumSound;
            if (soundsLoaded.containsKey(modifiedSound)) {
                soundId = soundsLoaded.get(modifiedSound);
            } else {
                Log.e(LOG_TAG, "Key not found in soundsLoaded" + modifiedSound);
            }

            if (drumFillStreamId != 0 && mSoundPool != null) {
                mSoundPool.stop(drumFillStreamId);
            }

            if (mSoundPool != null) {
                if (soundId != 0) {
                    drumFillStreamId = mSoundPool.play(soundId,
                            musicStreamVolume * fractionOfMaxIntensity,
                            musicStreamVolume * fractionOfMaxIntensity, 1, 0,
                            rate);
                }
            }
        } else {
            int bufferId = getDrumIndex(drumSound,
                    kitPrefixMap.getOrDefault(recommendedKitPrefix, NATIVE_STD_KIT_PREFIX));

            try {
                MenuActivity.triggerNative(bufferId);
            } catch (Throwable t) {

                Log.v(LOG_TAG, "Throwable thrown playing native sound drumSound:"
                        + drumSound + " Exception:" + t.getMessage());
            }
        }
    }

    /**
     * After this, getInstance and loadSoundPoolContingency build a new instance on their next
     * call.
     */
    public void releaseSoundPool() {
        if (mSoundPool != null) {
            Log.v("SoundManager", "releasing soundPool");
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Changes the settings of a loop that may already be running, and restarts the thread if it
     * has ended. Roll toggling: with loopType already 1 and isKeepRollOn true, passing 1 switches
     * back to 0. Passing 2 instead selects roll two, and passing -1 with isKeepRollOn false leaves
     * loopType as it was.
     */
    public void updateClick(Drumloop drumloopToPlay, int bpm,
                            boolean isFinishOnOutro, int loopType, boolean isKeepRollOn) {
        this.bpm = bpm;
        this.drumloop = drumloopToPlay;
        this.isFinishOnOutro = isFinishOnOutro;

        if (isKeepRollOn && loopType == this.loopType) {
            this.loopType = 0;
        } else if (loopType != -1) {
            this.loopType = loopType;
        }

        this.isKeepRollOnWanted = isKeepRollOn;

        // A new thread starts only when none exists or the last one has ended. loopType is reset
        // to 0 first so the restart begins with the normal loop, and the stored intro and
        // animation flags are reused. A running thread picks up bpm, loopType and the two flags at
        // its next pass, but keeps its own Drumloop.
        if (drumloopThread != null
                && drumloopThread.getState() == Thread.State.TERMINATED) {
            this.loopType = 0;
            startDrumloop(drumloopToPlay, bpm, isIntroWanted, isFinishOnOutro, isAnimationWanted);
        } else if (drumloopThread == null) {
            this.loopType = 0;
            startDrumloop(drumloopToPlay, bpm, isIntroWanted, isFinishOnOutro, isAnimationWanted);
        }
    }

    /**
     * Starts a new loop thread for the given Drumloop, first ending any thread still alive. The
     * thread runs until isDrumloopDesired goes false, an interrupt reaches its sleep, or an outro
     * finishes.
     */
    public void startDrumloop(Drumloop drumloopToPlay, int bpm,
                              boolean isIntroWanted, boolean isFinishOnOutro, boolean isAnimationWanted) {

        this.bpm = bpm;
        this.isIntroWanted = isIntroWanted;
        this.isAnimationWanted = isAnimationWanted;
        this.isFinishOnOutro = isFinishOnOutro;

        SharedPreferences preferences = mContext.getSharedPreferences(
                mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        // Read on every start, so a changed preference applies from the next start.
        isLongIntroWanted = preferences.getBoolean(
                "Key_Is_Long_Intro_Wanted",
                MenuActivity.defaultIsLongIntroWanted);

        // Keeps interrupting until the old thread has exited. The old thread returns when the
        // interrupt reaches its sleep; an interrupt that arrives between sleeps stays pending and
        // makes the next sleep throw at once.
        while (drumloopThread != null && drumloopThread.isAlive()) {
            Log.v("jallerel",
                    "startDrumloop drumloopThread still alive...interrupting it before continuing");
            drumloopThread.interrupt();
        }

        drumloop = drumloopToPlay;

        // Calls to playSound and stopDrumloop, and reads of the fields below, go to this enclosing
        // instance, so a later replacement singleton does not redirect a running thread.
        drumloopThread = new Thread() {
            public void run() {
                // Set inside the thread, so the flag is raised only once the thread actually runs.
                isDrumloopDesired = true;
                // The loop's shape is read once per thread from the captured Drumloop.
                int ticksInLoop = drumloopToPlay.getTicksInLoop();
                int ticksInBeat = drumloopToPlay.getTicksInBeat();
                String time = drumloopToPlay.getTime();
                String title = drumloopToPlay.getTitle();

                TreeMap<Integer, List<String>> ticksMap;

                // Timing state lives outside the outer loop, so drift accounting runs across
                // passes for the whole life of the thread.
                long timeSinceLastPulse = 0;
                long startTime = 0;
                boolean isFirstTick = true;
                // no timing and no sleeping happen until the first sound has been played
                boolean isWaitingForFirstSound = true;
                boolean aMultiBarLoop = false;

                boolean isOutroCurrentlyHappening = false;
                float expectedElapsedTime = 0;
                float actualElapsedTime = 0;
                float sleepTime = 0;

                // Each pass chooses one tick map and plays its ticks 0 to ticksInLoop - 1; keys
                // outside that range are never played.
                while (isDrumloopDesired) {

                    // Example: bpm 120 gives 500 ms per beat, and ticksInBeat 4 gives 125 ms per
                    // tick. The values are recomputed each pass, so a tempo change from
                    // updateClick starts at the next pass. This is float division, so a bpm of 0
                    // gives Infinity instead of an exception.
                    float beatLength = 60000f / SoundManager.this.bpm;
                    float tickLength = beatLength / ticksInBeat;

                    // True only for the metronome, roll, outro and main maps; intro passes sleep a
                    // fixed tickLength instead of the corrected time.
                    boolean isItTheMainLoopTicks = false;

                    // Count-in branch; titles containing metronome, in any letter case, skip it.
                    if (SoundManager.this.isIntroWanted && !title.toLowerCase().contains("metronome")) {
                        aMultiBarLoop = isAMultiBarLoop(ticksInLoop, ticksInBeat, time);

                        // Handle long intro logic
                        if (isLongIntroWanted) {

                            if (!aMultiBarLoop) {
                                SoundManager.this.isIntroWanted = true;
                                isLongIntroWanted = false;
                                ticksMap = constructIntroTicks(title, ticksInLoop, ticksInBeat, time);
                            } else {
                                SoundManager.this.isIntroWanted = false;
                                ticksMap = constructMultiBarIntroTicks(title, ticksInLoop, ticksInBeat, time);
                            }
                        } else {
                            ticksMap = constructIntroTicks(title, ticksInLoop, ticksInBeat, time);
                            SoundManager.this.isIntroWanted = false;
                        }
                    } else {

                        isItTheMainLoopTicks = true;

                        // A roll plays for one pass, and loopType returns to 0 unless keep-roll is
                        // on, so the main loop resumes on the following pass.
                        // PlayActivity.rollOneStarted is called as the pass begins.
                        if (loopType == 1) {
                            Log.v("jallerel", "DrumRoll1 Playing");
                            ticksMap = drumloopToPlay.getDrumRoll1();
                            if (isKeepRollOnWanted) {
                                loopType = 1;
                            } else {
                                loopType = 0;
                            }
                            PlayActivity.rollOneStarted();
                        } else if (loopType == 2) {
                            ticksMap = drumloopToPlay.getDrumRoll2();
                            if (isKeepRollOnWanted) {
                                loopType = 2;
                            } else {
                                loopType = 0;
                            }
                            PlayActivity.rollTwoStarted();
                        } else if (title.toLowerCase().contains("metronome")) {
                            ticksMap = constructMetronomeTicks(title,
                                    ticksInLoop, ticksInBeat, time);
                            PlayActivity.turnOffDrumRollOneButton();
                            PlayActivity.turnOffDrumRollTwoButton();
                        } else {
                            // With outro ticks present, this pass plays them and stops afterwards.
                            // With none, it plays the main map, but the stop check fires after
                            // tick 0.
                            if (SoundManager.this.isFinishOnOutro) {

                                ticksMap = drumloopToPlay.getOutroLoop();
                                if (ticksMap != null && ticksMap.size() != 0) {
                                    Log.v(LOG_TAG,
                                            "Outro has just started - Ticks Collected for Outro size:"
                                                    + ticksMap.size()
                                    );
                                    PlayActivity.outroRollStarted();
                                    isOutroCurrentlyHappening = true;
                                } else {
                                    isOutroCurrentlyHappening = false;
                                    Log.v(LOG_TAG, "Outro - No Outro ticks");
                                    ticksMap = drumloopToPlay.getMainLoop();
                                }

                                PlayActivity.turnOffDrumRollOneButton();
                                PlayActivity.turnOffDrumRollTwoButton();

                            } else {
                                ticksMap = drumloopToPlay.getMainLoop();
                                PlayActivity.turnOffDrumRollOneButton();
                                PlayActivity.turnOffDrumRollTwoButton();
                            }
                        }
                    }

                    // Walks every tick in order; ticks with no entry only advance time.
                    int count = 0;

                    while (count < ticksInLoop) {

                        // Example with ticksInBeat 4 and ticksInLoop 16: doAnimation and the
                        // haptic get true on tick 0 and false on ticks 4, 8 and 12.
                        if (SoundManager.this.isAnimationWanted) {
                            if (count == 0) {
                                if (mHapticManager != null) {
                                    mHapticManager.playHapticEffect(true);
                                }
                                PlayActivity.doAnimation(true, beatLength);
                            }
                            else if (count % ticksInBeat == 0) {
                                if (mHapticManager != null) {
                                    mHapticManager.playHapticEffect(false);
                                }
                                PlayActivity.doAnimation(false, beatLength);
                            }
                        }

                        // A tick with no list is a rest.
                        List<String> soundsAtTick = ticksMap.get(count);
                        if (soundsAtTick != null) {
                            for (String soundToPlay : soundsAtTick) {
                                if (!isOutroCurrentlyHappening) {
                                    // On the final tick of a finishing loop, any name containing
                                    // HH (CHH, OHH and their soft forms) is replaced by CC, so the
                                    // loop ends on a crash.
                                    if (SoundManager.this.isFinishOnOutro && count == 0) {
                                        if (soundToPlay != null
                                                && soundToPlay.contains("HH")) {
                                            soundToPlay = "CC";
                                        }

                                        playSound(soundToPlay, 1.0f);
                                    } else {
                                        playSound(soundToPlay, 1.0f);
                                    }
                                } else {
                                    playSound(soundToPlay, 1.0f);
                                }
                                // Cleared by the first tick whose list holds a sound. Until then,
                                // ticks run back to back without sleeping, so a map whose first
                                // sound sits at tick 2 starts playing at once rather than after
                                // two silent ticks.
                                isWaitingForFirstSound = false;
                            }
                        }

                        // Stop after tick 0 when finishing without outro ticks. In the foreground
                        // case, stopDrumloop interrupts drumloopThread, which is normally this
                        // thread, so the sleep below throws and run returns. The background case
                        // stops PlayBackgroundService instead.
                        if (!isOutroCurrentlyHappening) {
                            if (SoundManager.this.isFinishOnOutro && count == 0) {
                                Log.v(LOG_TAG, "Outro - No Special outro processing");
                                isDrumloopDesired = false;
                                if (PlayActivity.isPlayInBackgroundWanted) {
                                    mContext.stopService(new Intent(mContext, PlayBackgroundService.class));
                                } else {
                                    stopDrumloop();
                                }
                                PlayActivity.stopAfterOutro();
                            }
                        }

                        // compensate the sleep for the drift between expected and actual elapsed time
                        if (!isWaitingForFirstSound) {
                            if (isFirstTick) {
                                // No earlier timestamp exists on the first sounding tick, so
                                // exactly one tick length is assumed to have passed.
                                timeSinceLastPulse = (long) tickLength;
                                isFirstTick = false;
                            } else {
                                // Measured time since the previous tick, covering its sleep plus
                                // the work done since.
                                timeSinceLastPulse = System
                                        .currentTimeMillis() - startTime;
                            }

                            startTime = System.currentTimeMillis();

                            // Worked numbers with a 125 ms tick: on the first tick, expected is
                            // 125, actual 125, lag 0 and sleep 125. If the next interval measures
                            // 131 ms, expected is 250 and actual 256, giving a lag of 6, so this
                            // tick sleeps 119 ms and the grid stays on time.
                            expectedElapsedTime += tickLength;
                            actualElapsedTime += timeSinceLastPulse;

                            float lag = actualElapsedTime - expectedElapsedTime;

                            sleepTime = tickLength - lag;

                            // Floor for a tick that is already late. With a 125 ms tick and a lag
                            // of 140, the raw value is -15, so 10 ms is slept and the remaining
                            // lag carries into later ticks.
                            if (sleepTime < 0) {
                                sleepTime = 10;
                            }
                        }

                        if (!isWaitingForFirstSound) {
                            try {
                                // Intro ticks sleep the plain tick length but still add to the
                                // elapsed-time sums, so lag built up during the intro is corrected
                                // during the first main pass.
                                if (!isItTheMainLoopTicks) {
                                    Thread.sleep((long) tickLength);
                                } else {
                                    Thread.sleep((long) sleepTime);
                                }
                            } catch (InterruptedException ie) {
                                // An interrupt ends the thread at once, whichever tick it is on,
                                // without clearing isDrumloopDesired; stopDrumloop clears that
                                // itself.
                                Log.v("jallerel", "startDrumloop drumloopThread interrrupted so returning.");
                                return;
                            }
                        }
                        count++;
                    }

                    // Runs only after every outro tick has played, so the outro is heard in full.
                    // No sleep follows, so the thread leaves the outer loop because
                    // isDrumloopDesired is now false.
                    if (isOutroCurrentlyHappening) {
                        Log.v(LOG_TAG, "Outro - Special outro processing");
                        isDrumloopDesired = false;
                        if (PlayActivity.isPlayInBackgroundWanted) {
                            mContext.stopService(new Intent(mContext, PlayBackgroundService.class));
                        } else {
                            stopDrumloop();
                        }
                        PlayActivity.stopAfterOutro();
                        isOutroCurrentlyHappening = false;
                    }
                }
            }
        };

        drumloopThread.start();
    }

    /**
     * Stops PlayBackgroundService only when background play is on; otherwise it does nothing.
     */
    public void stopBackgroundService() {
        if (PlayActivity.isPlayInBackgroundWanted) {
            mContext.stopService(new Intent(mContext, PlayBackgroundService.class));
        }
    }

    /**
     * Takes effect at the next pass of a running loop; 1 and 2 select the rolls.
     */
    public void setLoopType(int loopType) {
        this.loopType = loopType;
    }

    /**
     * Read by the thread when it starts a roll, to decide whether the roll repeats.
     */
    public void setIsKeepRollOn(boolean isKeepRollOnWanted) {
        this.isKeepRollOnWanted = isKeepRollOnWanted;
    }

    /**
     * The interrupt ends the thread at its current or next sleep. Clearing the flag also ends the
     * outer loop and silences SoundPool hits from playSound. Setting loopType to 0 makes any
     * restart begin with the normal loop.
     */
    public void stopDrumloop() {
        if (drumloopThread != null && drumloopThread.isAlive()) {
            drumloopThread.interrupt();
        }

        isDrumloopDesired = false;
        loopType = 0;
    }

    /**
     * Compares the beats in the loop with the beats per bar, taken from the time signature's
     * numerator. Example in 4/4: 32 ticks at 4 per beat is 8 beats, more than 4, so true; 16 ticks
     * is 4 beats, so false. A time string without a leading integer throws NumberFormatException.
     */
    private boolean isAMultiBarLoop(int ticksInLoop, int ticksInBeat, String time) {
        // Determine if a multi-bar loop
        int measureInstruction = Integer.parseInt(time.split("/")[0]);
        int numBeatsInALoop = ticksInLoop / ticksInBeat;
        return numBeatsInALoop > measureInstruction;
    }

    /**
     * Builds one bar of clicks: the bar sound on tick 0 and the beat sound on every later beat
     * start. Example with 16 ticks and 4 per beat: {0: bar, 4: beat, 8: beat, 12: beat}. The
     * stored indices pick names out of MenuActivity.metronomeSettingValues, and those names are
     * later passed to playSound like drum names.
     */
    private TreeMap<Integer, List<String>> constructMetronomeTicks(String title, int ticksInLoop, int ticksInBeat, String time) {

        TreeMap<Integer, List<String>> metronomeTicks = new TreeMap<>();

        SharedPreferences preferences = mContext.getSharedPreferences(
                mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        int beatTickIdx = preferences.getInt(
                "Key_Metronome_Beat_Idx",
                MenuActivity.defaultMetronomeBeatIdx);

        // An index beyond the array throws ArrayIndexOutOfBoundsException on the loop thread.
        String beatTickAsset = MenuActivity.metronomeSettingValues[beatTickIdx];

        int barTickIdx = preferences.getInt("Key_Metronome_Bar_Idx",
                MenuActivity.defaultMetronomeBarIdx);

        String barTickAsset = MenuActivity.metronomeSettingValues[barTickIdx];

        for (int count = 0; count < ticksInLoop; count++) {
            if (count == 0) {
                List<String> metronomeBarTickList = new ArrayList<>();
                metronomeBarTickList.add(barTickAsset);
                metronomeTicks.put(count, metronomeBarTickList);
            } else if (count % ticksInBeat == 0) {
                List<String> metronomeBeatTickList = new ArrayList<>();
                metronomeBeatTickList.add(beatTickAsset);
                metronomeTicks.put(count, metronomeBeatTickList);
            }
        }

        return metronomeTicks;
    }

    /**
     * Places count-in clicks on each beat of the loop's last bar only, using METRONOME_CLICK for
     * metronome titles and STICKS otherwise. Example in 4/4 with 4 ticks per beat and a 32-tick
     * loop: startingTick is 16, and clicks fall at 16, 20, 24 and 28. When this is the first pass,
     * ticks before the first sound do not sleep, so the silent ticks 0 to 15 pass instantly.
     */
    private TreeMap<Integer, List<String>> constructIntroTicks(String title, int ticksInLoop, int ticksInBeat, String time) {
        TreeMap<Integer, List<String>> introTicks = new TreeMap<>();

        int startingTick = 0;
        String[] splitUpMeasureInstruction = time.split("/");
        int numBeatsInMeasure = Integer.parseInt(splitUpMeasureInstruction[0]);
        List<String> introTickList = new ArrayList<>();
        if (title.toLowerCase().contains("metronome")) {
            introTickList.add(SoundManager.METRONOME_CLICK);
        } else {
            introTickList.add(SoundManager.STICKS);
        }

        // For a loop no longer than one bar, startingTick stays 0 and every beat gets a click.
        if (ticksInLoop > numBeatsInMeasure * ticksInBeat) {
            startingTick = ticksInLoop - (numBeatsInMeasure * ticksInBeat);
        }

        for (int count = startingTick; count < ticksInLoop; count++) {
            if (count % ticksInBeat == 0) {
                // The same list object is shared by every clicked tick.
                introTicks.put(count, introTickList);
            }
        }

        return introTicks;
    }

    /**
     * Two bars of clicks, counted back from the loop's end and stopping at tick 0. Example in 4/4
     * with 4 ticks per beat: a 48-tick loop gets clicks at 16, 20, up to 44, and a 32-tick loop at
     * 0, 4, up to 28; that is eight clicks either way.
     */
    private TreeMap<Integer, List<String>> constructMultiBarIntroTicks(String title, int ticksInLoop, int ticksInBeat, String time) {
        TreeMap<Integer, List<String>> multiBarIntro = new TreeMap<>();
        String[] splitUpMeasureInstruction = time.split("/");
        int numBeatsInMeasure = Integer.parseInt(splitUpMeasureInstruction[0]);
        List<String> introTickList = new ArrayList<>();
        if (title.toLowerCase().contains("metronome")) {
            introTickList.add(SoundManager.METRONOME_CLICK);
        } else {
            introTickList.add(SoundManager.STICKS);
        }

        for (int count = ticksInLoop - 1; count >= 0 && count >= ticksInLoop - (numBeatsInMeasure * 2 * ticksInBeat); count--) {
            if (count % ticksInBeat == 0) {
                multiBarIntro.put(count, introTickList);
            }
        }

        return multiBarIntro;
    }


    /**
     * A "_SOFT" name takes its drum's ratio. Unknown names give 1.0.
     */
    private float getVolumeRatio(String drumName) {
        // Example: R_BELL_SOFT looks up R_BELL, and CHH_SOFT looks up CHH.
        return volumeRatioMap.getOrDefault(drumName.replace("_SOFT", ""), 1.0f);
    }

    /**
     * Each setter writes both the static field and the map entry. Only the map is read at play
     * time, and only SoundPool playback uses it.
     */
    public void setBVolumeRatio(float bVolumeRatio) {
        SoundManager.bVolumeRatio = bVolumeRatio;
        volumeRatioMap.put("B", bVolumeRatio);
    }

    /**
     * SN_GST takes the snare ratio too; soft snares follow it through getVolumeRatio's suffix
     * stripping.
     */
    public void setSNVolumeRatio(float snVolumeRatio) {
        SoundManager.snVolumeRatio = snVolumeRatio;
        volumeRatioMap.put("SN", snVolumeRatio);
        volumeRatioMap.put("SN_GST", snVolumeRatio);
    }

    public void setSNARE_RIMVolumeRatio(float snareRimVolumeRatio) {
        SoundManager.snareRimVolumeRatio = snareRimVolumeRatio;
        volumeRatioMap.put("SNARE_RIM", snareRimVolumeRatio);
    }

    public void setFTVolumeRatio(float ftVolumeRatio) {
        SoundManager.ftVolumeRatio = ftVolumeRatio;
        volumeRatioMap.put("FT", ftVolumeRatio);
    }

    public void setMTVolumeRatio(float mtVolumeRatio) {
        SoundManager.mtVolumeRatio = mtVolumeRatio;
        volumeRatioMap.put("MT", mtVolumeRatio);
    }

    public void setHTVolumeRatio(float volumeRatio) {
        SoundManager.htVolumeRatio = volumeRatio;
        volumeRatioMap.put("HT", volumeRatio);
    }

    public void setCHHVolumeRatio(float chhVolumeRatio) {
        SoundManager.chhVolumeRatio = chhVolumeRatio;
        volumeRatioMap.put("CHH", chhVolumeRatio);
    }

    public void setOHHVolumeRatio(float ohhVolumeRatio) {
        SoundManager.ohhVolumeRatio = ohhVolumeRatio;
        volumeRatioMap.put("OHH", ohhVolumeRatio);
    }

    public void setCCVolumeRatio(float ccVolumeRatio) {
        SoundManager.ccVolumeRatio = ccVolumeRatio;
        volumeRatioMap.put("CC", ccVolumeRatio);
    }

    public void setCHOKEVolumeRatio(float chokeVolumeRatio) {
        SoundManager.chokeVolumeRatio = chokeVolumeRatio;
        volumeRatioMap.put("CHOKE", chokeVolumeRatio);
    }

    /**
     * Applies to R and, through suffix stripping, to R_SOFT; R_BELL has its own setter.
     */
    public void setRVolumeRatio(float rVolumeRatio) {
        SoundManager.rVolumeRatio = rVolumeRatio;
        volumeRatioMap.put("R", rVolumeRatio);
    }

    public void setR_BELLVolumeRatio(float rBellVolumeRatio) {
        SoundManager.rBellVolumeRatio = rBellVolumeRatio;
        volumeRatioMap.put("R_BELL", rBellVolumeRatio);
    }

    public void setCOWVolumeRatio(float cowVolumeRatio) {
        SoundManager.cowVolumeRatio = cowVolumeRatio;
        volumeRatioMap.put("COW", cowVolumeRatio);
    }

    public void setCLAVESVolumeRatio(float clavesVolumeRatio) {
        SoundManager.clavesVolumeRatio = clavesVolumeRatio;
        volumeRatioMap.put("CLAVES", clavesVolumeRatio);
    }

    public void setCLAPVolumeRatio(float clapVolumeRatio) {
        SoundManager.clapVolumeRatio = clapVolumeRatio;
        volumeRatioMap.put("CLAP", clapVolumeRatio);
    }

    /**
     * Same position-to-prefix table as setDrumKit, but the prefix is returned instead of stored.
     * For example, 4 gives ELECTRO_KIT_ and 7 gives STD_KIT_.
     */
    public static String getDrumKitPrefix(int kitIndex) {
        if (kitIndex == SoundManager.STD_KIT_IDX) {
            return SoundManager.STD_KIT_PREFIX;
        } else if (kitIndex == SoundManager.JAZZ_KIT_IDX) {
            return SoundManager.JAZZ_KIT_PREFIX;
        } else if (kitIndex == SoundManager.ROCK_KIT_IDX) {
            return SoundManager.ROCK_KIT_PREFIX;
        } else if (kitIndex == SoundManager.FUNK_KIT_IDX) {
            return SoundManager.FUNK_KIT_PREFIX;
        } else if (kitIndex == SoundManager.ELECTRO_KIT_IDX) {
            return SoundManager.ELECTRO_KIT_PREFIX;
        } else {
            return SoundManager.STD_KIT_PREFIX;
        }
    }
}
