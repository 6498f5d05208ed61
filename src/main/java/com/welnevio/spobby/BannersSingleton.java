package com.welnevio.spobby;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of home and noticia banners as JSON arrays of {imgUrl, linkUrl}, created on
 * the first getInstance call. The reset methods swap in a new array, so references taken earlier
 * from the public fields keep the old banners.
 */
public class BannersSingleton {
    public static BannersSingleton mInstance = null;

    private BannersSingleton(){}

    public static BannersSingleton getInstance(){
        if(mInstance == null){
            mInstance = new BannersSingleton();
        }
        return mInstance;
    }

    //home banners
    public JSONArray homeBanners = new JSONArray();

    //setea un nuevo banner
    public void setHomeBanner(String imgUrl, String linkUrl){
        //se inicializa un nuevo objeto
        JSONObject banner = new JSONObject();
        // If a put fails, the banner is silently left out.
        try {
            //se le crea la variables
            banner.put("imgUrl", imgUrl);
            banner.put("linkUrl", linkUrl);
            //se agrega el objeto al arreglo de JSON
            homeBanners.put(banner);
        } catch (JSONException e) {

        }
    }

    //obtiene la imgUrl de un banner seleccionado por indice
    public String getHomeImgUrl(int indice){
        String imgUrlBanner = "";
        // An out-of-range index or a missing key leaves the empty-string default.
        try {
            imgUrlBanner = homeBanners.getJSONObject(indice).getString("imgUrl");
        } catch (JSONException e) {

        }
        return imgUrlBanner;
    }

    //obtiene el linkUrl de un banner seleccionado por indice
    public String getHomeLinkUrl(int indice){
        String linkUrlBanner = "";
        try {
            linkUrlBanner = homeBanners.getJSONObject(indice).getString("linkUrl");
        } catch (JSONException e) {

        }
        return linkUrlBanner;
    }

    //resetea lo arrays de home banners
    public void resetHomeBanners(){
        //lista de banners
        homeBanners = new JSONArray();
    }

    //noticia banners
    public JSONArray noticiaBanners = new JSONArray();

    //setea un nuevo banner
    public void setNoticiaBanner(String imgUrl, String linkUrl){
        //se inicializa un nuevo objeto
        JSONObject banner = new JSONObject();
        try {
            //se le crea la variables
            banner.put("imgUrl", imgUrl);
            banner.put("linkUrl", linkUrl);
            //se agrega el objeto al arreglo de JSON
            noticiaBanners.put(banner);
        } catch (JSONException e) {

        }
    }

    //obtiene la imgUrl de un banner seleccionado por indice
    public String getNoticiaImgUrl(int indice){
        // As with home banners, an empty string comes back for an out-of-range index or a missing
        // key.
        String imgUrlBanner = "";
        try {
            imgUrlBanner = noticiaBanners.getJSONObject(indice).getString("imgUrl");
        } catch (JSONException e) {

        }
        return imgUrlBanner;
    }

    //obtiene el linkUrl de un banner seleccionado por indice

    public String getNoticiaLinkUrl(int indice){
        String linkUrlBanner = "";
        try {
            linkUrlBanner = noticiaBanners.getJSONObject(indice).getString("linkUrl");
        } catch (JSONException e) {

        }
        return linkUrlBanner;
    }

    //resetea lo arrays de noticia banners
    public void resetNoticiaBanners(){
        //lista de banners
        noticiaBanners = new JSONArray();
    }
}
