package mx.valnelix.resolver.core;

import java.util.HashMap;

public class ResolverCore {

    //obtiene la versión de este bloque
    public static int getProvidersResolverVersion() {
        return 50;
    }

    //que si se puede usar el starter
    public static boolean haveStarter() {
        return System.currentTimeMillis() > 0;
    }

    //Tiene la información para realizar un get utilizando FastGet
    public static boolean hasFastGet() {
        return true;
    }

    public static boolean haveDuktape() {
        return true;
    }

    //obtiene si se habilitó en este cliente la opción de tener en el core el servicio para Hls
    public static boolean haveHlsWebService() {
        return true;
    }

    //obtiene si se habilita el uso del nativo extractor nativo de youtube
    public static boolean haveNativeYoutubeExtractor() {
        return true;
    }

    //obtiene si se habilita el uso del nativo 2
    public static boolean haveNativeYoutubeExtractor2() {
        return true;
    }

    public static boolean haveNativeYoutubeExtractor3() {
        return true;
    }

    public static boolean haveNativeYoutubeExtractor4() {
        return true;
    }

    public static UrlResult getUrlResult(String friendlyProviderName, String url, HashMap<String, String> headers, HashMap<String, String> extraParams, HashMap<String, String> castParams) {
        final UrlResult urlResult = new UrlResult();
        urlResult.friendlyProviderName = friendlyProviderName;
        urlResult.extraParams = extraParams;
        urlResult.castParams = castParams;
        urlResult.finalUrl = url;
        urlResult.headers = headers;
        return urlResult;
    }

    public static UrlResult getData(String friendlyProviderName, String url, HashMap<String, String> headers) {
        final UrlResult urlResult = new UrlResult();
        urlResult.friendlyProviderName = friendlyProviderName;
        urlResult.finalUrl = url;
        urlResult.headers = headers;
        return urlResult;
    }

    public static UrlResult getDataForWebPlayer(String url, HashMap<String, String> headers, String OPTION_ON_PAGE_FINISHED, String OPTION_ON_DOUBLE_TAP, String[] OPTION_KEYWORDS_TO_BLOCK, String[] OPTION_URLS_TO_FIND, String[] OPTION_URLS_TO_REPLACE) {
        final UrlResult urlResult = new UrlResult();
        urlResult.friendlyProviderName = "webplayer";
        urlResult.finalUrl = url;
        urlResult.headers = headers;
        urlResult.OPTION_ON_PAGE_FINISHED = OPTION_ON_PAGE_FINISHED;
        urlResult.OPTION_ON_DOUBLE_TAP = OPTION_ON_DOUBLE_TAP;
        urlResult.OPTION_KEYWORDS_TO_BLOCK = OPTION_KEYWORDS_TO_BLOCK;
        urlResult.OPTION_URLS_TO_FIND = OPTION_URLS_TO_FIND;
        urlResult.OPTION_URLS_TO_REPLACE = OPTION_URLS_TO_REPLACE;
        return urlResult;
    }
}
