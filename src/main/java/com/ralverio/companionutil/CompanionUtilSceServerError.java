package com.ralverio.companionutil;

/***
* ステータスコードからエラーコードへの変換クラス
***/
@SuppressWarnings("unused")
public class CompanionUtilSceServerError {
    /**
     * HTTP ステータスコードからエラーコードに変換します。
     * @param statusCode 変換元のHTTPレスポンスのステータスコード
     * @return エラーコード<br>
     *         ステータスコードが100～599でない場合<br>
     *         意味不明エラーが返却されます。
     */
    public static int fromHttpStatus(int statusCode) {
        // In range, the status is ORed into the base, so it lands in the base's low bits; outside
        // 100-599 the fixed default error comes back.
        return applyHttpStatusRange(statusCode, -2098200576, -2097152001);
    }

    /**
     * HTTP ステータスコードからエラーコードに変換します。<br>
     * HTTPステータスコードが100～599の場合のみ base と合成した値を返します。それ以外の場合は defaultError を返します。
     * @param statusCode 変換元のステータスコード
     * @param base エラーコードのベースとなる値
     * @param defaultError 範囲外の場合に返す値
     * @return エラーコード
     */
    private static int applyHttpStatusRange(int statusCode, int base, int defaultError) {
        if (100 <= statusCode && statusCode <= 599){
            return base | statusCode;
        } else {
            return defaultError;
        }
    }


    /**
     * HTTPステータスコードからエラーコードに変換します。
     * @param statusCode 変換元のHTTPステータスコード
     * @return エラーコード<br>
     *         ステータスコードが100～599でない場合<br>
     *         意味不明エラーが返却されます。
     */
    public static int fromSceStatus(int statusCode) {
        return applyHttpStatusRange(statusCode, -2099183616, -2097152001);
    }

    /***
     * SCE ステータスコードとHTTPステータスコードからエラーコードに変換する
     * @param scestatus   変換元のSCE ステータスコード
     * @param statuscode  変換元のHTTPステータスコード
     * @return エラーコード
     ***/
    public static int convertSceErrorCode(int scestatus, int statuscode){
        int result;
        // 410 and 503 are always taken from the HTTP status, whatever the SCE status says.
        if(statuscode == 410
           || statuscode == 503)
        {
            result = fromSceStatus(statuscode);
        }
        else if(scestatus == -1){
            result = applyHttpStatusRange(statuscode, -2099183616, -2097152001);
        }
        else if(((scestatus & 0xffff) == scestatus)){
            result = scestatus | 0x82e00000;
        }
        else{
            result = -2097152001;
        }
        return result;
    }

    /***
     * SCE ステータスコード(24bit)とHTTPステータスコードからエラーコードに変換する
     * @param scestatus   変換元のSCE ステータスコード
     * @param statuscode  変換元のHTTPステータスコード
     * @return エラーコード
     ***/
    public static int convertExtendedSceErrorCode(int scestatus, int statuscode){
        int result;
        if(statuscode == 410
           || statuscode == 503)
        {
            // This calls fromHttpStatus, which uses a different base from fromSceStatus in the
            // 16-bit variant.
            result = fromHttpStatus(statuscode);
        }
        else if(scestatus == -1){
            result = applyHttpStatusRange(statuscode, -2098200576, -2097152001);
        }
        else if ((scestatus & 0xffffff) == scestatus && (scestatus >= 0 && scestatus <= 12582911)) {
            result = scestatus | 0x82000000;
        }
        else{
            result = -2097152001;
        }
        return result;
    }
}
