/*
 * Stand-in for the state and rules of the app's REST API server (service/API.java, which can't be
 * had): users, tokens, mics, likes, listens, redrops, follows, fans, mutes, hashtags, reports and
 * uploaded files, all in memory. Every answer is computed from what was stored. ApiServer puts it
 * on HTTP; callers hold the Store's lock.
 */
package com.drarafen.apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    private static final JsonNodeFactory JSON = JsonNodeFactory.instance;
    private static final long RECENT_SECONDS = 7 * 24 * 3600L;
    private static final double PLACE_RADIUS_KM = 50;
    private static final Pattern DATA_URI = Pattern.compile("(?s)data:([^;,]*)(;base64)?,(.*)");

    /** A refused call: 4xx with {"error": messages}. */
    static class Fail extends RuntimeException {
        final int status;
        final String[] messages;

        Fail(int status, String... messages) {
            super(messages[0]);
            this.status = status;
            this.messages = messages;
        }
    }

    /** Paging of the record feeds: before/after in seconds, exclusive. */
    static class Page {
        final Long before, after;
        final int limit;
        final boolean desc;

        Page(Long before, Long after, int limit, boolean desc) {
            this.before = before;
            this.after = after;
            this.limit = limit;
            this.desc = desc;
        }
    }

    static class User {
        long id;
        String username, email, password, social, image, lastUpload;
        Double lat, lng;
        final Set<Long> muted = new HashSet<>();
    }

    static class Mic {
        long id, createdAt;
        int duration;
        String token, recording, mimeType, text, title, web, play, spotify, city, stateCode;
        User owner, chatWith;
        Mic redropOf;
        boolean forAdmin, tutorial;
        Double lat, lng;
        final Set<Long> likes = new HashSet<>();
        final Map<Long, Integer> listens = new HashMap<>();
        final List<Tag> tags = new ArrayList<>();
    }

    static class Tag {
        long id;
        String token;
    }

    static class Blob {
        String type, signature;
        byte[] data;
        User owner;
    }

    private static class Rel {
        final User from, to;
        final long seq;

        Rel(User from, User to, long seq) {
            this.from = from;
            this.to = to;
            this.seq = seq;
        }
    }

    private static class Place {
        String city, stateCode;
        double lat, lng;
    }

    final String fileBase;
    private final SecureRandom secure = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Long, Mic> mics = new LinkedHashMap<>();
    private final Map<String, Tag> tags = new HashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final List<Rel> follows = new ArrayList<>();
    private final List<Rel> fans = new ArrayList<>();
    private final Set<String> abuseReports = new HashSet<>();
    private final Set<String> brokenReports = new HashSet<>();
    private final Map<Long, Long> randomSeeds = new HashMap<>();
    private final List<Place> places = new ArrayList<>();
    private long nextUserId = 1, nextMicId = 1, nextTagId = 1, nextRelSeq = 1;

    Store(String fileBase) {
        this.fileBase = fileBase;
    }

    // ---- account

    User auth(String token) {
        User user = token != null ? tokens.get(token) : null;
        if (user == null) throw new Fail(401, "You need to sign in or sign up before continuing");
        return user;
    }

    ObjectNode signUp(JsonNode body) {
        JsonNode u = body.path("user");
        String username = trim(text(u, "username")), email = trim(text(u, "email")), password = text(u, "password");
        List<String> errors = new ArrayList<>();
        checkUsername(username, null, errors);
        checkEmail(email, null, errors);
        checkPassword(password, errors);
        failIf(errors);
        return authenticated(addUser(username, email, password));
    }

    ObjectNode signIn(JsonNode body) {
        String email = trim(text(body, "email")), password = text(body, "password");
        User user = byEmail(email);
        if (user == null || user.password == null || !user.password.equals(password)) {
            throw new Fail(401, "Invalid e-mail or password");
        }
        return authenticated(user);
    }

    /**
     * Unlike a real Facebook or Twitter sign-in, this stub never checks the token with the
     * provider: any non-blank token is accepted, a known key signs in its user, and an unknown key
     * makes a new user with no email or password.
     */
    ObjectNode socialSignIn(JsonNode body) {
        String provider = text(body, "provider");
        if (!"facebook".equals(provider) && !"twitter".equals(provider)) throw new Fail(422, "Unknown provider");
        String token = text(body, "facebook".equals(provider) ? "access_token" : "auth_token");
        if (token == null || token.isEmpty()) throw new Fail(422, "Access token can't be blank");
        // Facebook resolves any token of one person to her: its tokens carry her id before a dot
        String key = provider + ":" + ("facebook".equals(provider) ? token.split("\\.", 2)[0] : token);
        for (User user : users.values()) {
            if (key.equals(user.social)) return authenticated(user);
        }
        User user = addUser(null, null, null);
        user.username = Character.toUpperCase(provider.charAt(0)) + provider.substring(1) + " user " + user.id;
        user.social = key;
        return authenticated(user);
    }

    ObjectNode resetPassword(JsonNode body) {
        String email = trim(text(body, "email"));
        if (email == null || email.isEmpty()) throw new Fail(422, "E-mail can't be blank");
        User user = byEmail(email);
        if (user == null) throw new Fail(404, "No account uses this e-mail");
        // No mail is sent by this stub, although the notice says instructions were sent; the only
        // effects are the blank-email and unknown-email errors and this returned notice.
        return notice("Instructions to reset your password were sent to " + user.email);
    }

    ObjectNode updateProfile(User me, JsonNode u) {
        String username = trim(text(u, "username")), email = trim(text(u, "email")), picture = text(u, "picture");
        List<String> errors = new ArrayList<>();
        if (username != null) checkUsername(username, me, errors);
        if (email != null) checkEmail(email, me, errors);
        Blob image = picture != null ? picture(picture, errors) : null;
        failIf(errors);
        if (username != null) me.username = username;
        if (email != null) me.email = email;
        if (image != null) {
            String name = randomKey() + "/picture." + image.type.substring(image.type.indexOf('/') + 1);
            files.put(name, image);
            me.image = fileUrl(name);
        }
        return user(me, me);
    }

    ObjectNode updatePassword(User me, JsonNode u) {
        String old = text(u, "old_password"), password = text(u, "password");
        if (old != null && me.password != null && !me.password.equals(old)) {
            throw new Fail(422, "Current password is invalid");
        }
        List<String> errors = new ArrayList<>();
        checkPassword(password, errors);
        failIf(errors);
        me.password = password;
        return user(me, me);
    }

    ObjectNode updateLocation(User me, JsonNode u) {
        try {
            double lat = Double.parseDouble(u.path("lat").asText()), lng = Double.parseDouble(u.path("lng").asText());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new NumberFormatException();
            me.lat = lat;
            me.lng = lng;
        } catch (NumberFormatException e) {
            throw new Fail(422, "Location is invalid");
        }
        return user(me, me);
    }

    private User addUser(String username, String email, String password) {
        User user = new User();
        user.id = nextUserId++;
        user.username = username;
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    private ObjectNode authenticated(User user) {
        String token = randomKey() + randomKey();
        tokens.put(token, user);
        return user(user, user).put("token", token);
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private void checkUsername(String username, User me, List<String> errors) {
        if (username == null || username.isEmpty()) {
            errors.add("Username can't be blank");
            return;
        }
        for (User user : users.values()) {
            if (user != me && username.equalsIgnoreCase(user.username)) {
                errors.add("Username has already been taken");
                return;
            }
        }
    }

    private void checkEmail(String email, User me, List<String> errors) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add("E-mail is invalid");
            return;
        }
        User other = byEmail(email);
        if (other != null && other != me) errors.add("E-mail has already been taken");
    }

    private static void checkPassword(String password, List<String> errors) {
        if (password == null || password.length() < 8) errors.add("Password is too short (minimum is 8 characters)");
    }

    private static void failIf(List<String> errors) {
        if (!errors.isEmpty()) throw new Fail(422, errors.toArray(new String[0]));
    }

    private static Blob picture(String dataUri, List<String> errors) {
        Matcher m = DATA_URI.matcher(dataUri);
        Blob blob = new Blob();
        try {
            if (!m.matches() || m.group(2) == null) throw new IllegalArgumentException();
            blob.data = Base64.getMimeDecoder().decode(m.group(3));
        } catch (IllegalArgumentException e) {
            errors.add("Picture is not a base64 data URI");
            return null;
        }
        byte[] d = blob.data;
        // the app labels every picture PNG, so the bytes decide
        blob.type = d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' ? "image/png"
                : d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg"
                : d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' ? "image/gif"
                : m.group(1).startsWith("image/") ? m.group(1) : null;
        if (blob.type == null) errors.add("Picture is not an image");
        return blob.type != null ? blob : null;
    }

    // ---- users

    ObjectNode user(User me, long id) {
        return user(user(id), me);
    }

    ObjectNode follow(User me, long id, boolean on) {
        relate(follows, me, other(me, id, "follow"), on);
        return user(me, me);
    }

    ObjectNode fan(User me, long id, boolean on) {
        relate(fans, me, other(me, id, "fan"), on);
        return user(me, me);
    }

    ObjectNode mute(User me, long id) {
        me.muted.add(other(me, id, "mute").id);
        return user(me, me);
    }

    /** kind: followers (who follow id), following (whom id follows), fanning (whom id fans). */
    ObjectNode relations(User me, String kind, long id, int page, int limit, String order) {
        User user = user(id);
        List<Rel> rels = new ArrayList<>();
        for (Rel rel : "fanning".equals(kind) ? fans : follows) {
            if ("followers".equals(kind) ? rel.to == user : rel.from == user) rels.add(rel);
        }
        boolean asc = "asc".equalsIgnoreCase(order);
        rels.sort(Comparator.comparingLong(r -> asc ? r.seq : -r.seq));
        List<User> list = new ArrayList<>();
        for (Rel rel : rels) list.add("followers".equals(kind) ? rel.from : rel.to);
        return usersPage(me, list, page, limit, asc ? "asc" : "desc");
    }

    ObjectNode searchUsers(User me, String query, int page, int limit) {
        String q = lower(trim(query));
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (q != null && !q.isEmpty() && user.username != null && lower(user.username).contains(q)) list.add(user);
        }
        list.sort(Comparator.comparing(u -> lower(u.username)));
        return usersPage(me, list, page, limit, "asc");
    }

    private User user(long id) {
        User user = users.get(id);
        if (user == null) throw new Fail(404, "User not found");
        return user;
    }

    private User other(User me, long id, String action) {
        User user = user(id);
        if (user == me) throw new Fail(422, "You can't " + action + " yourself");
        return user;
    }

    private void relate(List<Rel> rels, User from, User to, boolean on) {
        for (Iterator<Rel> it = rels.iterator(); it.hasNext(); ) {
            Rel rel = it.next();
            if (rel.from == from && rel.to == to) {
                if (on) return;
                it.remove();
            }
        }
        if (on) rels.add(new Rel(from, to, nextRelSeq++));
    }

    private static boolean related(List<Rel> rels, User from, User to) {
        for (Rel rel : rels) {
            if (rel.from == from && rel.to == to) return true;
        }
        return false;
    }

    private static int count(List<Rel> rels, User from, User to) {
        int n = 0;
        for (Rel rel : rels) {
            if ((from == null || rel.from == from) && (to == null || rel.to == to)) n++;
        }
        return n;
    }

    // ---- mics

    ObjectNode newUpload(User me, String filename) {
        String name = filename == null ? "" : filename.substring(filename.lastIndexOf('/') + 1).trim();
        if (name.isEmpty()) throw new Fail(422, "Filename can't be blank");
        Blob blob = new Blob();
        blob.owner = me;
        blob.signature = randomKey();
        String path = randomKey() + "/" + name;
        files.put(path, blob);
        return JSON.objectNode().put("presigned_url", fileUrl(path) + "?signature=" + blob.signature);
    }

    /** The PUT to a presigned URL: its signature must be the one handed out. */
    void upload(String path, String signature, String type, byte[] data) {
        Blob blob = files.get(path);
        if (blob == null || blob.signature == null) throw new Fail(404, "Not found");
        if (!blob.signature.equals(signature)) throw new Fail(403, "Signature does not match");
        blob.data = data;
        blob.type = type != null && !type.isEmpty() ? type : guessType(path);
        blob.owner.lastUpload = fileUrl(path);
    }

    Blob file(String path) {
        Blob blob = files.get(path);
        if (blob == null || blob.data == null) throw new Fail(404, "Not found");
        return blob;
    }

    ObjectNode createMic(User me, JsonNode m) {
        if (!m.isObject()) throw new Fail(422, "Mic can't be blank");
        String recording = trim(text(m, "recording"));
        if (recording == null || recording.isEmpty()) recording = me.lastUpload;
        if (recording == null) throw new Fail(422, "Recording can't be blank");
        Blob blob = recording.startsWith(fileBase) ? files.get(path(recording)) : null;
        if (recording.startsWith(fileBase) && (blob == null || blob.data == null)) {
            throw new Fail(422, "Recording was not uploaded");
        }
        String mimeType = trim(text(m, "mime_type"));
        if ((mimeType == null || mimeType.isEmpty()) && blob != null) mimeType = blob.type;
        if (mimeType == null || mimeType.isEmpty()) throw new Fail(422, "Mime type can't be blank");
        JsonNode chat = m.path("chat_user_id");
        User chatWith = chat.isNull() || chat.isMissingNode() ? null : user(chat.asLong());
        Mic mic = new Mic();
        mic.owner = me;
        mic.chatWith = chatWith;
        mic.recording = recording;
        mic.mimeType = mimeType;
        mic.duration = m.path("duration").asInt();
        mic.forAdmin = m.path("for_admin").asBoolean();
        if (m.hasNonNull("lat") && m.hasNonNull("lng")) place(mic, m.path("lat").asDouble(), m.path("lng").asDouble());
        if (recording.equals(me.lastUpload)) me.lastUpload = null;
        return mic(add(mic, stamp()), me);
    }

    ObjectNode mic(User me, long id) {
        return mic(visibleMic(me, id), me);
    }

    ObjectNode micByToken(User me, String token) {
        for (Mic mic : mics.values()) {
            if (mic.token.equals(token) && visible(mic, me)) return mic(mic, me);
        }
        throw new Fail(404, "Mic not found");
    }

    void deleteMic(User me, long id) {
        Mic mic = visibleMic(me, id);
        if (mic.owner != me) throw new Fail(403, "You can only delete your own mics");
        for (Iterator<Mic> it = mics.values().iterator(); it.hasNext(); ) {
            Mic m = it.next();
            if (m == mic || m.redropOf == mic) it.remove();
        }
    }

    void redrop(User me, long id) {
        Mic source = source(visibleMic(me, id));
        if (source.chatWith != null || source.forAdmin) throw new Fail(422, "This mic can't be redropped");
        if (source.owner == me) throw new Fail(422, "You can't redrop your own mic");
        if (redropOf(me, source) != null) throw new Fail(422, "You have already redropped this mic");
        Mic mic = new Mic();
        mic.owner = me;
        mic.redropOf = source;
        add(mic, stamp());
    }

    void like(User me, long id, boolean on) {
        Mic source = source(visibleMic(me, id));
        if (on) source.likes.add(me.id);
        else source.likes.remove(me.id);
    }

    void listen(User me, long id, JsonNode body) {
        int seconds = body.path("seconds").asInt();
        if (seconds <= 0) throw new Fail(422, "Seconds must be greater than 0");
        source(visibleMic(me, id)).listens.merge(me.id, seconds, Math::max);
    }

    ObjectNode reportAbuse(User me, long id) {
        Mic mic = visibleMic(me, id);
        return notice(abuseReports.add(me.id + ":" + mic.id) ? "Thank you, the mic was reported and will be reviewed"
                : "You have already reported this mic");
    }

    void reportBroken(User me, long id) {
        brokenReports.add(me.id + ":" + visibleMic(me, id).id);
    }

    private Mic visibleMic(User me, long id) {
        Mic mic = mics.get(id);
        if (mic == null || !visible(mic, me)) throw new Fail(404, "Mic not found");
        return mic;
    }

    private static boolean visible(Mic mic, User me) {
        if (mic.chatWith != null) return mic.owner == me || mic.chatWith == me;
        return !mic.forAdmin || mic.owner == me;
    }

    private static Mic source(Mic mic) {
        return mic.redropOf != null ? mic.redropOf : mic;
    }

    private Mic redropOf(User user, Mic source) {
        for (Mic mic : mics.values()) {
            if (mic.owner == user && mic.redropOf == source) return mic;
        }
        return null;
    }

    private Mic add(Mic mic, long createdAt) {
        mic.id = nextMicId++;
        mic.token = randomKey().substring(0, 12);
        mic.createdAt = createdAt;
        mics.put(mic.id, mic);
        return mic;
    }

    /**
     * Creation time in seconds, one second back so that a feed asked "before now" within the
     * same second holds it. The app pages by the seconds of its last record, so times are kept
     * unique: mics made within one second move back a second each, keeping their order.
     */
    private long stamp() {
        long time = System.currentTimeMillis() / 1000 - 1, slot = time - 1;
        for (Mic mic : byTime(new ArrayList<>(mics.values()))) {
            if (mic.createdAt <= slot) break;
            mic.createdAt = slot--;
        }
        return time;
    }

    private void place(Mic mic, double lat, double lng) {
        mic.lat = lat;
        mic.lng = lng;
        double best = PLACE_RADIUS_KM;
        for (Place place : places) {
            double d = km(lat, lng, place.lat, place.lng);
            if (d <= best) {
                best = d;
                mic.city = place.city;
                mic.stateCode = place.stateCode;
            }
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- feeds

    /** kind: "" (main), recent, fanning, audio, popular, listen, following, random, distance, tutorial. */
    ObjectNode feed(User me, String kind, Page page) {
        List<Mic> list = new ArrayList<>();
        if ("tutorial".equals(kind)) {
            for (Mic mic : mics.values()) if (mic.tutorial) list.add(mic);
            return records(list, me);
        }
        long recent = System.currentTimeMillis() / 1000 - RECENT_SECONDS;
        for (Mic mic : mics.values()) {
            if (mic.redropOf != null || mic.chatWith != null || mic.forAdmin || mic.tutorial
                    || me.muted.contains(mic.owner.id)
                    || "recent".equals(kind) && mic.createdAt < recent
                    || "fanning".equals(kind) && !related(fans, me, mic.owner)
                    || "audio".equals(kind) && !mic.mimeType.startsWith("audio/")
                    || "distance".equals(kind) && mic.lat == null) continue;
            list.add(mic);
        }
        byTime(list);
        switch (kind) {
            case "popular":
                return records(ranked(list, page, m -> m.likes.size()), me);
            case "listen":
                return records(ranked(list, page, m -> m.listens.size()), me);
            case "following":
                return records(ranked(list, page, m -> count(follows, null, m.owner)), me);
            case "distance":
                Mic own = null;
                for (Mic mic : list) if (mic.owner == me && own == null) own = mic;
                if (me.lat == null && own == null) throw new Fail(422, "Your location is unknown");
                final double lat = me.lat != null ? me.lat : own.lat, lng = me.lat != null ? me.lng : own.lng;
                return records(ranked(list, page, m -> -km(lat, lng, m.lat, m.lng)), me);
            case "random":
                // a first page deals a new order; later pages (cursors found) keep it
                boolean first = page.desc && (page.before == null || indexOf(list, page.before) < 0);
                if (first || !randomSeeds.containsKey(me.id)) {
                    randomSeeds.put(me.id, secure.nextLong());
                }
                list.sort(Comparator.comparingLong(m -> m.id));
                Collections.shuffle(list, new Random(randomSeeds.get(me.id)));
                return records(window(list, page, true), me);
            default:
                return records(window(list, page, false), me);
        }
    }

    /** A user's channel: own mics and redrops; the mic with the given token comes first. */
    ObjectNode userMics(User me, long userId, String token, Page page) {
        User user = user(userId);
        List<Mic> list = new ArrayList<>();
        Mic first = null;
        for (Mic mic : mics.values()) {
            if (mic.owner != user || mic.chatWith != null || mic.forAdmin) continue;
            if (token != null && token.equals(mic.token)) first = mic;
            else list.add(mic);
        }
        if (first == null) return records(window(byTime(list), page, false), me);
        list = window(byTime(list), new Page(page.before, page.after, page.limit - 1, page.desc), false);
        list.add(0, first);
        return records(list, me);
    }

    ObjectNode chat(User me, long userId, Page page) {
        User other = user(userId);
        List<Mic> list = new ArrayList<>();
        for (Mic mic : mics.values()) {
            // the chat of a user with herself holds every chat record addressed to her
            if (mic.owner == me && mic.chatWith == other || (mic.owner == other || other == me) && mic.chatWith == me) list.add(mic);
        }
        return records(window(byTime(list), page, false), me);
    }

    ObjectNode searchMics(User me, String query, Page page) {
        String q = lower(trim(query == null ? "" : query.replace("#", "")));
        List<Mic> list = new ArrayList<>();
        for (Mic mic : mics.values()) {
            if (q.isEmpty() || mic.redropOf != null || mic.chatWith != null || mic.forAdmin
                    || me.muted.contains(mic.owner.id)) continue;
            boolean hit = lower(mic.text).contains(q) || lower(mic.title).contains(q)
                    || lower(mic.owner.username).contains(q);
            for (Tag tag : mic.tags) hit |= lower(tag.token).contains(q);
            if (hit) list.add(mic);
        }
        return records(window(byTime(list), page, false), me);
    }

    private static List<Mic> byTime(List<Mic> list) {
        list.sort((a, b) -> a.createdAt != b.createdAt ? Long.compare(b.createdAt, a.createdAt)
                : Long.compare(b.id, a.id));
        return list;
    }

    /** Orders by the key, highest first (time breaks ties), then pages by the mics' own cursors. */
    private static List<Mic> ranked(List<Mic> list, Page page, ToDoubleFunction<Mic> key) {
        list.sort(Comparator.comparingDouble(key).reversed());
        return window(list, page, true);
    }

    /**
     * One page of a list ordered top first. desc walks down from before, asc walks up from after
     * (nearest first). In a time-ordered list the bounds are times; in a ranked one a bound is the
     * record whose created_at the app sends back as its cursor (created_at is unique); an unknown
     * before starts at the top.
     */
    private static List<Mic> window(List<Mic> list, Page page, boolean ranked) {
        int n = list.size(), start = 0, end = n;
        if (ranked) {
            if (page.before != null) start = indexOf(list, page.before) + 1;
            if (page.after != null) end = Math.max(indexOf(list, page.after), 0);
        } else {
            while (page.before != null && start < n && list.get(start).createdAt >= page.before) start++;
            end = start;
            while (end < n && (page.after == null || list.get(end).createdAt > page.after)) end++;
        }
        if (start >= end || page.limit <= 0) return new ArrayList<>();
        if (page.desc) return new ArrayList<>(list.subList(start, Math.min(end, start + page.limit)));
        List<Mic> result = new ArrayList<>(list.subList(Math.max(start, end - page.limit), end));
        Collections.reverse(result);
        return result;
    }

    private static int indexOf(List<Mic> list, long createdAt) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).createdAt == createdAt) return i;
        }
        return -1;
    }

    // ---- hashtags

    ObjectNode micHashtags(User me, long id) {
        return hashtags(source(visibleMic(me, id)).tags);
    }

    void putHashtags(User me, long id, JsonNode body) {
        Mic mic = source(visibleMic(me, id));
        if (mic.owner != me) throw new Fail(403, "You can only edit hashtags of your own mics");
        if (!body.path("hashtags").isArray()) throw new Fail(422, "Hashtags can't be blank");
        List<Tag> list = new ArrayList<>();
        for (JsonNode item : body.path("hashtags")) {
            String token = item.asText().replace("#", "").trim();
            if (token.isEmpty()) continue;
            Tag tag = tags.get(lower(token));
            if (tag == null) {
                tag = new Tag();
                tag.id = nextTagId++;
                tag.token = token;
                tags.put(lower(token), tag);
            }
            if (!list.contains(tag)) list.add(tag);
        }
        mic.tags.clear();
        mic.tags.addAll(list);
    }

    ObjectNode topHashtags(int page, int limit) {
        List<Tag> list = usedTags("");
        int from = Math.max(page - 1, 0) * Math.max(limit, 0);
        return hashtags(list.subList(Math.min(from, list.size()), Math.min(from + Math.max(limit, 0), list.size())));
    }

    ObjectNode searchHashtags(String query) {
        final String q = lower(trim(query == null ? "" : query.replace("#", "")));
        List<Tag> list = q.isEmpty() ? new ArrayList<Tag>() : usedTags(q);
        list.sort(Comparator.comparing(t -> !lower(t.token).startsWith(q)));
        return hashtags(list.subList(0, Math.min(20, list.size())));
    }

    /** Tags in use whose text holds q, most used first. */
    private List<Tag> usedTags(String q) {
        final Map<Tag, Integer> uses = new HashMap<>();
        for (Mic mic : mics.values()) {
            for (Tag tag : mic.tags) uses.merge(tag, 1, Integer::sum);
        }
        List<Tag> list = new ArrayList<>();
        for (Tag tag : uses.keySet()) if (lower(tag.token).contains(q)) list.add(tag);
        list.sort(Comparator.comparing((Tag t) -> -uses.get(t)).thenComparing(t -> lower(t.token)));
        return list;
    }

    // ---- JSON

    private ObjectNode user(User user, User me) {
        ObjectNode json = JSON.objectNode().put("id", user.id).put("username", user.username)
                .put("email", user == me ? user.email : null)
                .put("image", user.image).putNull("background_image");
        int mics = 0, likes = 0, listens = 0, redrops = 0;
        for (Mic mic : this.mics.values()) {
            if (mic.owner == user && mic.chatWith == null && !mic.forAdmin) {
                if (mic.redropOf == null) mics++;
                else redrops++;
            }
            if (mic.likes.contains(user.id)) likes++;
            if (mic.listens.containsKey(user.id)) listens++;
        }
        json.putObject("stats").put("mics_count", mics).put("like_count", likes).put("listen_count", listens)
                .put("followers_count", count(follows, null, user)).put("followeds_count", count(follows, user, null))
                .put("fanneds_count", count(fans, user, null)).put("redrop_count", redrops);
        return json;
    }

    private ObjectNode userRef(User user, User me) {
        return JSON.objectNode().put("id", user.id).put("username", user.username).put("image", user.image)
                .putNull("background_image").put("is_followed_by_me", related(follows, me, user))
                .put("is_fanned_by_me", related(fans, me, user));
    }

    private ObjectNode usersPage(User me, List<User> list, int page, int limit, String order) {
        page = Math.max(page, 1);
        limit = limit > 0 ? limit : 20;
        ObjectNode json = JSON.objectNode();
        ArrayNode items = json.putArray("users");
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
            items.add(userRef(list.get(i), me));
        }
        json.putObject("pagination").put("total_records", list.size()).put("limit_value", limit)
                .put("total_pages", (list.size() + limit - 1) / limit).put("current_page", page).put("order", order);
        return json;
    }

    private ObjectNode mic(Mic mic, User me) {
        Mic src = source(mic);
        ObjectNode json = JSON.objectNode().put("id", mic.id).put("token", mic.token).put("recording", src.recording)
                .putNull("background_image").put("mime_type", src.mimeType)
                .put("type", src.mimeType.startsWith("text/") ? "text" : "audio")
                .put("length", src.duration).put("duration", src.duration).put("created_at", mic.createdAt)
                .put("title", src.title).put("text", src.text);
        if (src.web != null || src.play != null || src.spotify != null) {
            json.putObject("urls").put("web", src.web).put("play", src.play).put("spotify", src.spotify);
        } else {
            json.putNull("urls");
        }
        if (src.city != null) json.putObject("location").put("city", src.city).put("state_code", src.stateCode);
        else json.putNull("location");
        json.put("is_liked_by_me", src.likes.contains(me.id)).put("is_redrop", mic.redropOf != null)
                .put("is_redropped_by_me", redropOf(me, src) != null);
        if (mic.redropOf != null) {
            json.putObject("redrop_mic").put("mic_id", src.id).put("user_id", src.owner.id)
                    .put("username", src.owner.username);
        } else {
            json.putNull("redrop_mic");
        }
        int redrops = 0;
        for (Mic m : mics.values()) if (m.redropOf == src) redrops++;
        json.putObject("stats").put("like_count", src.likes.size()).put("listen_count", src.listens.size())
                .put("redrop_count", redrops);
        json.set("user", userRef(mic.owner, me));
        return json;
    }

    private ObjectNode records(List<Mic> list, User me) {
        ObjectNode json = JSON.objectNode();
        ArrayNode items = json.putArray("records");
        for (Mic mic : list) items.add(mic(mic, me));
        return json;
    }

    private static ObjectNode hashtags(List<Tag> list) {
        ObjectNode json = JSON.objectNode();
        ArrayNode items = json.putArray("hashtags");
        for (Tag tag : list) items.addObject().put("id", tag.id).put("token", tag.token);
        return json;
    }

    private static ObjectNode notice(String message) {
        ObjectNode json = JSON.objectNode();
        json.putArray("notice").add(message);
        return json;
    }

    // ---- seed

    /** Loads places, users (with passwords) and mics; recordings are files beside the seed. */
    void seed(JsonNode root, File dir) throws IOException {
        for (JsonNode p : root.path("places")) {
            Place place = new Place();
            place.city = text(p, "city");
            place.stateCode = text(p, "state_code");
            place.lat = p.path("lat").asDouble();
            place.lng = p.path("lng").asDouble();
            places.add(place);
        }
        Map<String, User> byName = new HashMap<>();
        for (JsonNode u : root.path("users")) {
            User user = addUser(text(u, "username"), text(u, "email"), text(u, "password"));
            byName.put(user.username, user);
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonNode m : root.path("mics")) {
            Mic mic = new Mic();
            mic.owner = byName.get(text(m, "user"));
            mic.tutorial = m.path("tutorial").asBoolean();
            mic.text = text(m, "text");
            mic.title = text(m, "title");
            mic.mimeType = text(m, "mime_type");
            mic.duration = m.path("duration").asInt();
            mic.web = text(m.path("urls"), "web");
            mic.play = text(m.path("urls"), "play");
            mic.spotify = text(m.path("urls"), "spotify");
            if (m.hasNonNull("recording")) {
                Blob blob = new Blob();
                blob.data = Files.readAllBytes(new File(dir, text(m, "recording")).toPath());
                blob.type = mic.mimeType;
                String path = randomKey() + "/" + text(m, "recording");
                files.put(path, blob);
                mic.recording = fileUrl(path);
            }
            if (m.hasNonNull("lat")) place(mic, m.path("lat").asDouble(), m.path("lng").asDouble());
            long time = now - m.path("age").asLong();
            while (indexOf(new ArrayList<>(mics.values()), time) >= 0) time--;
            add(mic, time);
            JsonNode hashtags = JSON.objectNode().set("hashtags", m.path("hashtags"));
            if (m.path("hashtags").isArray()) putHashtags(mic.owner, mic.id, hashtags);
        }
    }

    // ---- helpers

    private String randomKey() {
        return String.format("%016x", secure.nextLong());
    }

    private String fileUrl(String path) {
        try {
            int slash = path.indexOf('/') + 1;
            String name = URLEncoder.encode(path.substring(slash), "UTF-8").replace("+", "%20");
            return fileBase + path.substring(0, slash) + name;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored path of one of this server's file URLs (query dropped, name decoded). */
    String path(String url) {
        String rest = url.substring(fileBase.length());
        int query = rest.indexOf('?');
        if (query >= 0) rest = rest.substring(0, query);
        try {
            return URLDecoder.decode(rest.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return rest;
        }
    }

    private static String guessType(String path) {
        String name = lower(path);
        return name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".m4a") || name.endsWith(".mp4") ? "audio/mp4" : "application/octet-stream";
    }

    private static String text(JsonNode node, String key) {
        JsonNode value = node.path(key);
        return value.isNull() || value.isMissingNode() ? null : value.asText();
    }

    private static String trim(String s) {
        return s != null ? s.trim() : null;
    }

    private static String lower(String s) {
        return s != null ? s.toLowerCase(Locale.ROOT) : "";
    }
}
