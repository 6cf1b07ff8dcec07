package jp.co.galsalin.handyshare.interfaces;

import androidx.annotation.Keep;

import jp.co.galsalin.handyshare.model.FirmwareVersionModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;

@Keep
public interface FirmwareVersionUpdate {
    @GET("AmFW.json")
    Call<FirmwareVersionModel> getVersion();

    @Streaming
    @GET("firmware/Am7FW/Music_Creation_v201.cyacd")
    Call<ResponseBody> downloadFileByUrl();
}
