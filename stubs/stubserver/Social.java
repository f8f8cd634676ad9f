// Stand-in for the two sign-in services that the avatar screens call, which can't be had here:
// Facebook's Graph API (/me and the picture /<id>/picture) and the VK API (users.get and the
// pictures its photo_max_orig names). The SDKs' hosts are fixed, so StubServer's CONNECT proxy on
// loopback hands their connections here; answers come from seed.json's "social" users and the
// request.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The services' users, each with the access token that its sign-in page gives. */
final class Social {

    static final String GRAPH = "graph.facebook.com";
    static final String VK_API = "api.vk.com";
    static final String VK_PHOTOS = "pp.userapi.com";
    /** The hosts the proxy hands on to this stand-in; the key store's certificate names them. */
    static final Set<String> HOSTS = new HashSet<String>(Arrays.asList(GRAPH, VK_API, VK_PHOTOS));

    private final List<Map<String, Object>> facebook;
    private final List<Map<String, Object>> vk;

    @SuppressWarnings("unchecked")
    Social(Map<String, Object> seed) {
        Map<String, Object> social = (Map<String, Object>) seed.get("social");
        facebook = (List<Map<String, Object>>) (List<?>) social.get("facebook");
        vk = (List<Map<String, Object>>) (List<?>) social.get("vk");
    }

    /** Graph API: [/vX.Y]/me with the token's user's fields; error 190 for an unknown token. */
    Map<String, Object> graph(String path, Map<String, String> q) {
        if (!unversioned(path).equals("/me")) {
            return graphError(100, "GraphMethodException", "Unsupported get request.");
        }
        Map<String, Object> user = byToken(facebook, q.get("access_token"));
        if (user == null) {
            return graphError(190, "OAuthException", "Invalid OAuth access token.");
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        putFields(r, user, q.containsKey("fields") ? q.get("fields") : "id,name");
        return r;
    }

    /** VK API: /method/users.get answers the token's user with the listed fields; error 5 else. */
    Map<String, Object> vk(String path, Map<String, String> q) {
        Map<String, Object> user = byToken(vk, q.get("access_token"));
        if (user == null) {
            return vkError(5, "User authorization failed: invalid access_token.", path, q);
        }
        if (!"/method/users.get".equals(path)) {
            return vkError(3, "Unknown method passed.", path, q);
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("id", user.get("id"));
        out.put("first_name", user.get("first_name"));
        out.put("last_name", user.get("last_name"));
        putFields(out, user, q.containsKey("fields") ? q.get("fields") : "");
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("response", Collections.singletonList(out));
        return r;
    }

    /**
     * A VK error answer. Its request_params (the method and the call's parameters, the token left
     * out) is no option: the SDK reads every error with it.
     */
    private static Map<String, Object> vkError(int code, String message, String path, Map<String, String> q) {
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
        params.add(keyValue("method", path.replaceFirst("^/method/", "")));
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!"access_token".equals(e.getKey())) {
                params.add(keyValue(e.getKey(), e.getValue()));
            }
        }
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("error_code", code);
        error.put("error_msg", message);
        error.put("request_params", params);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("error", error);
        return r;
    }

    private static Map<String, Object> keyValue(String key, String value) {
        Map<String, Object> pair = new LinkedHashMap<String, Object>();
        pair.put("key", key);
        pair.put("value", value);
        return pair;
    }

    /** Whether the path names a user's picture: Facebook's /<id>/picture, VK's photo_max_orig. */
    boolean picture(String host, String path) {
        if (GRAPH.equals(host)) {
            for (Map<String, Object> u : facebook) {
                if (unversioned(path).equals("/" + Api.str(u.get("id")) + "/picture")) {
                    return true;
                }
            }
        } else if (VK_PHOTOS.equals(host)) {
            for (Map<String, Object> u : vk) {
                if (("https://" + host + path).equals(u.get("photo_max_orig"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A Graph path without its API version ("/v3.3/me" is "/me"). */
    private static String unversioned(String path) {
        return path.replaceFirst("^/v[0-9.]+/", "/");
    }

    /** The user's fields that a comma-separated list names; the token is never one. */
    private static void putFields(Map<String, Object> out, Map<String, Object> user, String fields) {
        for (String f : fields.split(",")) {
            if (user.containsKey(f.trim()) && !"token".equals(f.trim())) {
                out.put(f.trim(), user.get(f.trim()));
            }
        }
    }

    private static Map<String, Object> byToken(List<Map<String, Object>> users, String token) {
        for (Map<String, Object> u : users) {
            if (u.get("token").equals(token)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> graphError(int code, String type, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("message", message);
        error.put("type", type);
        error.put("code", code);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("error", error);
        return r;
    }
}
