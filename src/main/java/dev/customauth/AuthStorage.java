/*
 * Stores accounts as a salted PBKDF2 hash per lower-cased name, held in a concurrent map and
 * mirrored to a pretty-printed JSON file in the config directory. Every public method first loads
 * the file once. Registration adds an entry and rewrites the whole file, and removes the entry
 * again if the write fails. Verification recomputes the hash with the stored salt and compares the
 * two hex strings without stopping at the first difference.
 */
package dev.customauth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.neoforged.fml.loading.FMLPaths;

public final class AuthStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type MAP_TYPE = new TypeToken<Map<String, UserRecord>>() {}.getType();
    private static final SecureRandom RNG = new SecureRandom();

    /**
     * Both fields are lowercase hex: the salt is 16 random bytes (32 chars) and the hash is a
     * 256-bit key (64 chars).
     */
    public record UserRecord(String salt, String hash) {}

    /**
     * Keys are names lowered with Locale.ROOT, so "Steve" and "steve" share one account.
     */
    private static final Map<String, UserRecord> USERS = new ConcurrentHashMap<>();
    private static volatile boolean loaded;

    private static Path filePath() {
        return FMLPaths.CONFIGDIR.get().resolve("customauth-users.json");
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so a file that reads is read only once. If it is missing,
        // the map stays empty. If it is unreadable, the flag is cleared and the call fails, so no
        // account looks free or is overwritten.
        loaded = true;
        Path path = filePath();
        if (!Files.exists(path)) {
            return;
        }
        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Map<String, UserRecord> data = GSON.fromJson(r, MAP_TYPE);
            if (data != null) {
                USERS.putAll(data);
            }
        } catch (Exception e) {
            loaded = false;
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /**
     * Replaces the file with the whole map on every call; a failure surfaces as
     * IllegalStateException.
     */
    private static synchronized void save() {
        Path path = filePath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(USERS, MAP_TYPE, w);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + path, e);
        }
    }

    public static boolean isRegistered(String username) {
        ensureLoaded();
        return USERS.containsKey(username.toLowerCase(Locale.ROOT));
    }

    public static synchronized boolean register(String username, String password) {
        ensureLoaded();
        String key = username.toLowerCase(Locale.ROOT);
        // A duplicate name, compared without case, is refused before the file is touched.
        if (USERS.containsKey(key)) {
            return false;
        }
        byte[] salt = new byte[16];
        RNG.nextBytes(salt);
        String hash = hashPassword(password, salt);
        String saltHex = HexFormat.of().formatHex(salt);
        // The entry is put before saving because save serializes the map itself.
        USERS.put(key, new UserRecord(saltHex, hash));
        try {
            save();
        } catch (IllegalStateException e) {
            // Not stored, so the name stays free.
            USERS.remove(key);
            throw e;
        }
        return true;
    }

    public static boolean verify(String username, String password) {
        ensureLoaded();
        // An unknown name fails the same way as a wrong password.
        UserRecord rec = USERS.get(username.toLowerCase(Locale.ROOT));
        if (rec == null) {
            return false;
        }
        byte[] salt = HexFormat.of().parseHex(rec.salt());
        String computedHash = hashPassword(password, salt);
        // MessageDigest.isEqual takes the same time wherever equal-length inputs first differ.
        return MessageDigest.isEqual(computedHash.getBytes(StandardCharsets.UTF_8), rec.hash().getBytes(StandardCharsets.UTF_8));
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // Uses 65,536 HMAC-SHA256 iterations and a 256-bit key; changing either makes every
            // stored hash stop matching.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65_536, 256);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            return HexFormat.of().formatHex(skf.generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
