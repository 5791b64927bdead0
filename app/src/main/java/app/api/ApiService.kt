/*
 * Describes the app's HTTP API as a Retrofit interface, and Retrofit builds the working object
 * from the annotations. Each method stands for one POST endpoint, and its parameter, when there is
 * one, is sent as the request body. The reply is converted into the declared return type. A method
 * call only builds an unstarted Call, and nothing is sent until the caller runs execute or enqueue
 * on it. A Call runs once, so a retry needs clone(). The interface holds no state, and nothing in
 * it makes one endpoint depend on another having been called first.
 */
package app.api

import com.dalnolin.mmt.network.model.AccountData
import com.dalnolin.mmt.network.model.AppVersionData
import com.dalnolin.mmt.network.model.ArtistBoardData
import com.dalnolin.mmt.network.model.ArtistData
import com.dalnolin.mmt.network.model.MelviTixData
import com.dalnolin.mmt.network.model.BoardArtistPictureData
import com.dalnolin.mmt.network.model.BoardCheerData
import com.dalnolin.mmt.network.model.BoardContentsData
import com.dalnolin.mmt.network.model.BoardDetailData
import com.dalnolin.mmt.network.model.BoardPrivateRootData
import com.dalnolin.mmt.network.model.ClapHistoryData
import com.dalnolin.mmt.network.model.ClapPrepareData
import com.dalnolin.mmt.network.model.ClapRankRootData
import com.dalnolin.mmt.network.model.ClapRankUserData
import com.dalnolin.mmt.network.model.CustomerData
import com.dalnolin.mmt.network.model.CustomerPointData
import com.dalnolin.mmt.network.model.DailyVoteHistoryData
import com.dalnolin.mmt.network.model.DataLongValue
import com.dalnolin.mmt.network.model.DataValue
import com.dalnolin.mmt.network.model.HistoryPointData
import com.dalnolin.mmt.network.model.InquiryData
import com.dalnolin.mmt.network.model.LoginData
import com.dalnolin.mmt.network.model.LoungeBoardData
import com.dalnolin.mmt.network.model.LoungeClapData
import com.dalnolin.mmt.network.model.LoungePointData
import com.dalnolin.mmt.network.model.LoungePointFreeData
import com.dalnolin.mmt.network.model.LoungePointPurchaseData
import com.dalnolin.mmt.network.model.LoungeVoteData
import com.dalnolin.mmt.network.model.MissionSummaryData
import com.dalnolin.mmt.network.model.NoticePopupData
import com.dalnolin.mmt.network.model.ObjectIDData
import com.dalnolin.mmt.network.model.ProfileData
import com.dalnolin.mmt.network.model.PushStatusParameter
import com.dalnolin.mmt.network.model.ReportData
import com.dalnolin.mmt.network.model.RequestADID
import com.dalnolin.mmt.network.model.RequestMelviTix
import com.dalnolin.mmt.network.model.RequestBoardAction
import com.dalnolin.mmt.network.model.RequestBoardArtistPictureSkipLimit
import com.dalnolin.mmt.network.model.RequestBoardDetail
import com.dalnolin.mmt.network.model.RequestBoardLounge
import com.dalnolin.mmt.network.model.RequestBoardPrivate
import com.dalnolin.mmt.network.model.RequestBoardSkipLimit
import com.dalnolin.mmt.network.model.RequestClapRankData
import com.dalnolin.mmt.network.model.RequestDataSkipLimit
import com.dalnolin.mmt.network.model.RequestDebugLogin
import com.dalnolin.mmt.network.model.RequestPrivate
import com.dalnolin.mmt.network.model.RequestPrivateList
import com.dalnolin.mmt.network.model.RequestPurchaseData
import com.dalnolin.mmt.network.model.RequestRewardData
import com.dalnolin.mmt.network.model.RequestSingleBoolean
import com.dalnolin.mmt.network.model.RequestSingleData
import com.dalnolin.mmt.network.model.RequestSkipLimit
import com.dalnolin.mmt.network.model.RequestTradePoint
import com.dalnolin.mmt.network.model.RequestUserArtistTotal
import com.dalnolin.mmt.network.model.RequestVote
import com.dalnolin.mmt.network.model.RequestVoteRankData
import com.dalnolin.mmt.network.model.RequestWriteArtistPicture
import com.dalnolin.mmt.network.model.RequestWriteContents
import com.dalnolin.mmt.network.model.RequestWriteReply
import com.dalnolin.mmt.network.model.ResponseObjectId
import com.dalnolin.mmt.network.model.RoulettePrepare
import com.dalnolin.mmt.network.model.UserArtistData
import com.dalnolin.mmt.network.model.UserCertificationData
import com.dalnolin.mmt.network.model.UserPrivateData
import com.dalnolin.mmt.network.model.UserProfileData
import com.dalnolin.mmt.network.model.VersionCheckParameter
import com.dalnolin.mmt.network.model.VoteData
import com.dalnolin.mmt.network.model.VoteHistoryData
import com.dalnolin.mmt.network.model.VoteRankData
import com.dalnolin.mmt.network.model.VoteRankRootData
import com.dalnolin.mmt.network.model.VoteRankUserData

import retrofit2.http.Body
import retrofit2.http.POST

import retrofit2.Call
import okhttp3.ResponseBody

/**
 * Every path starts with "/", so Retrofit resolves it against the root of the base URL's host and
 * drops any path the base URL carries. For example, a base URL ending in /v1/ still sends login to
 * /api/customer/login. Only the path literal picks the endpoint, so a Kotlin method can be renamed
 * without any change on the server as long as its literal stays the same.
 */
interface ApiService {

    // ================================
    // User
    // ================================
    @POST("/api/customer/login")
    fun login(@Body body: LoginData): Call<CustomerData>

    /**
     * debugLogin and debugLoginCheck send the same RequestDebugLogin body to two paths. Both parse
     * their reply into RequestSingleData, which other methods here also send as a request body, so
     * that one wrapper class is used in both directions.
     */
    @POST("/api/customer/debugLogin")
    fun debugLogin(@Body body: RequestDebugLogin): Call<RequestSingleData>

    @POST("/api/customer/debugLoginCheck")
    fun debugLoginCheck(@Body body: RequestDebugLogin): Call<RequestSingleData>

    @POST("/api/customer/refreshCustomerData")
    fun refreshCustomerData(): Call<CustomerData>

    /**
     * Methods typed Call<ResponseBody> hand back the raw reply without converting it. The caller
     * learns success or failure from the response, and it must close the ResponseBody, or read it
     * fully, to release the connection OkHttp holds for it.
     */
    @POST("/api/customer/changeNick")
    fun changeNick(@Body body: RequestSingleData): Call<ResponseBody>

    @POST("/api/customer/requestAccountData")
    fun requestAccountData(): Call<AccountData>

    @POST("/api/customer/changeNotification")
    fun changeNotification(@Body body: PushStatusParameter): Call<ResponseBody>

    @POST("/api/customer/updatePushToken")
    fun updatePushToken(@Body body: RequestSingleData): Call<ResponseBody>

    /**
     * getSettings converts its reply into ArtistData, the same type that getArtist returns, so
     * both replies must have that shape.
     */
    @POST("/api/customer/getsettings")
    fun getSettings(): Call<ArtistData>

    /**
     * createAccount posts the same LoginData body as login, but it gets back only an ObjectIDData
     * rather than a full CustomerData.
     */
    @POST("/api/customer/createAccount")
    fun createAccount(@Body body: LoginData): Call<ObjectIDData>

    @POST("/api/customer/updateADID")
    fun updateADID(@Body body: RequestADID): Call<ResponseBody>

    @POST("/api/customer/unregisterCustomer")
    fun unregisterCustomer(@Body body: RequestSingleData): Call<ResponseBody>

    @POST("/api/customer/checkNickname")
    fun checkNickname(@Body body: RequestSingleData): Call<ResponseBody>

    /**
     * updateProfileImage sends an ObjectIDData body. getObjectId, createAccount,
     * writeArtistPicture and writeContents return that same wrapper type.
     */
    @POST("/api/customer/updateProfileImage")
    fun updateProfileImage(@Body body: ObjectIDData): Call<ResponseBody>

    @POST("/api/customer/getUserProfile")
    fun getUserProfile(@Body body: RequestSingleData): Call<UserProfileData>

    /**
     * getUserAristTotalList has the same spelling in the method name and the path literal, and the
     * literal alone decides the endpoint. It returns a bare JSON array converted into a List,
     * unlike the calls here that return a root object.
     */
    @POST("/api/customer/getUserAristTotalList")
    fun getUserAristTotalList(@Body body: RequestUserArtistTotal): Call<List<UserArtistData>>

    @POST("/api/customer/getUserCertification")
    fun getUserCertification(@Body body: RequestSingleData): Call<UserCertificationData>

    @POST("/api/customer/getProfile")
    fun getProfile(@Body body: RequestSingleData): Call<ProfileData>

    @POST("/api/customer/updateReviewResult")
    fun updateReviewResult(): Call<ResponseBody>


    // ================================
    // Artist
    // ================================
    @POST("/api/artist/changeArtist")
    fun changeArtist(@Body body: RequestSingleData): Call<ResponseBody>

    @POST("/api/artist/requestArtist")
    fun requestArtist(@Body body: RequestSingleData): Call<ResponseBody>

    @POST("/api/artist/getArtistList")
    fun getArtistList(@Body body: RequestMelviTix): Call<List<MelviTixData>>

    /**
     * The path ends in V2 while the method name has no version. The same holds for requestReward,
     * getBoardPrivateUserList, getBoardPrivateList (V4), writePrivate and getLoungeBoard. Moving
     * one of these to another server version means editing only its path literal, and callers stay
     * as they are.
     */
    @POST("/api/artist/getDailyRankHistoryListV2")
    fun getDailyRankHistoryList(@Body body: RequestDataSkipLimit): Call<List<DailyVoteHistoryData>>

    @POST("/api/artist/getArtistDonateRankList")
    fun getArtistDonateRankList(@Body body: RequestSkipLimit): Call<List<VoteRankData>>

    @POST("/api/artist/getArtistFanRankList")
    fun getArtistFanRankList(@Body body: RequestSkipLimit): Call<List<MelviTixData>>

    /**
     * writeArtistPicture and writeObroRen post the same RequestWriteArtistPicture body to
     * different paths, and both return ObjectIDData. The Contents section mirrors this pair with
     * list, detail, like and delete calls for each board.
     */
    @POST("/api/artist/writeArtistPicture")
    fun writeArtistPicture(@Body body: RequestWriteArtistPicture): Call<ObjectIDData>

    @POST("/api/artist/writeObroRen")
    fun writeObroRen(@Body body: RequestWriteArtistPicture): Call<ObjectIDData>

    @POST("/api/artist/getArtist")
    fun getArtist(@Body body: RequestSingleData): Call<ArtistData>


    // ================================
    // Event
    // ================================
    @POST("/api/event/getEventVoteList")
    fun getEventVoteList(@Body body: RequestDataSkipLimit): Call<List<VoteData>>

    @POST("/api/event/getEventVoteDetail")
    fun getEventVoteDetail(@Body body: ObjectIDData): Call<VoteData>

    /**
     * getEventVoteRankList returns one VoteRankRootData object. getVoteRankUserList takes the same
     * RequestVoteRankData type but expects a bare list. The declared return type fixes whether the
     * reply must be a JSON object or an array, and a reply of the other shape cannot be converted.
     */
    @POST("/api/event/getEventVoteRankList")
    fun getEventVoteRankList(@Body body: RequestVoteRankData): Call<VoteRankRootData>

    /**
     * voteEvent and vote share the RequestVote body type, so the same request object can go to the
     * event path or the vote path, and the path decides which one is counted.
     */
    @POST("/api/event/voteEvent")
    fun voteEvent(@Body body: RequestVote): Call<ResponseBody>


    // ================================
    // Vote
    // ================================
    @POST("/api/vote/vote")
    fun vote(@Body body: RequestVote): Call<ResponseBody>

    @POST("/api/vote/getDailyRankList")
    fun getDailyRankList(@Body body: RequestSingleData): Call<List<VoteRankData>>

    /**
     * getVoteRankList and getVoteRankUserList, like the matching clap pair below, take the same
     * request type. One returns a root object and the other a user list, so a screen can fill both
     * from one request value.
     */
    @POST("/api/vote/getVoteRankList")
    fun getVoteRankList(@Body body: RequestVoteRankData): Call<VoteRankRootData>

    @POST("/api/vote/getVoteRankUserList")
    fun getVoteRankUserList(@Body body: RequestVoteRankData): Call<List<VoteRankUserData>>

    @POST("/api/vote/getVoteTotalRankList")
    fun getVoteTotalRankList(@Body body: RequestSkipLimit): Call<List<VoteRankData>>

    @POST("/api/vote/getVoteTotalRankUserList")
    fun getVoteTotalRankUserList(@Body body: RequestVoteRankData): Call<List<VoteRankUserData>>

    @POST("/api/vote/getVoteDetail")
    fun getVoteDetail(@Body body: ObjectIDData): Call<VoteData>

    /**
     * getLoungeVote is the only endpoint whose body is a RequestSingleBoolean.
     */
    @POST("/api/vote/getLoungeVote")
    fun getLoungeVote(@Body body: RequestSingleBoolean): Call<LoungeVoteData>

    @POST("/api/vote/getVoteHistoryList")
    fun getVoteHistoryList(@Body body: RequestDataSkipLimit): Call<List<VoteHistoryData>>


    // ================================
    // Clap
    // ================================
    @POST("/api/clap/getLoungeClap")
    fun getLoungeClap(@Body body: RequestSingleData): Call<LoungeClapData>

    @POST("/api/clap/getClapRankList")
    fun getClapRankList(@Body body: RequestClapRankData): Call<ClapRankRootData>

    @POST("/api/clap/getClapRankUserList")
    fun getClapRankUserList(@Body body: RequestClapRankData): Call<List<ClapRankUserData>>

    /**
     * applyClap returns ClapPrepareData, the same type as getPrepareClap, so its reply has the
     * same shape as the prepare call's.
     */
    @POST("/api/clap/applyClap")
    fun applyClap(@Body body: RequestSingleData): Call<ClapPrepareData>

    @POST("/api/clap/getPrepareClap")
    fun getPrepareClap(): Call<ClapPrepareData>

    @POST("/api/clap/getClapHistoryList")
    fun getClapHistoryList(@Body body: RequestDataSkipLimit): Call<List<ClapHistoryData>>


    // ================================
    // Point
    // ================================
    @POST("/api/point/getLoungePoint")
    fun getLoungePoint(): Call<LoungePointData>

    @POST("/api/point/getPointFreePrepare")
    fun getPointFreePrepare(): Call<LoungePointFreeData>

    @POST("/api/point/getPointPurchasePrepare")
    fun getPointPurchasePrepare(): Call<LoungePointPurchaseData>

    /**
     * getPointRoulettePrepare returns RoulettePrepare. getRoulette and reduceRoulette send no
     * body, and getRoulette converts its reply into RequestSingleData.
     */
    @POST("/api/point/getPointRoulettePrepare")
    fun getPointRoulettePrepare(): Call<RoulettePrepare>

    @POST("/api/point/buyPointFreePassTicket")
    fun buyPointFreePassTicket(): Call<ResponseBody>

    @POST("/api/point/getRoulette")
    fun getRoulette(): Call<RequestSingleData>

    @POST("/api/point/reduceRoulette")
    fun reduceRoulette(): Call<ResponseBody>

    @POST("/api/point/getHistoryPointList")
    fun getHistoryPointList(@Body body: RequestDataSkipLimit): Call<List<HistoryPointData>>

    /**
     * validateRequestReward returns only a raw ResponseBody, while requestReward returns
     * RequestSingleData. These declarations tie neither call to the other.
     */
    @POST("/api/point/validateRequestReward")
    fun validateRequestReward(@Body body: RequestSingleData): Call<ResponseBody>

    @POST("/api/point/requestRewardV2")
    fun requestReward(@Body body: RequestRewardData): Call<RequestSingleData>

    @POST("/api/point/requestTradePoint")
    fun requestTradePoint(@Body body: RequestTradePoint): Call<ResponseBody>

    // ================================
    // Mission
    // ================================
    @POST("/api/mission/getMissionList")
    fun getMissionList(): Call<MissionSummaryData>

    /**
     * requestAllClearReward sends no body, while requestMissionReward sends a RequestSingleData
     * body, and both return CustomerPointData.
     */
    @POST("/api/mission/requestAllClearReward")
    fun requestAllClearReward(): Call<CustomerPointData>

    @POST("/api/mission/requestMissionReward")
    fun requestMissionReward(@Body body: RequestSingleData): Call<CustomerPointData>


    // ================================
    // Util
    // ================================
    @POST("/api/app/getObjectId")
    fun getObjectId(): Call<ObjectIDData>

    /**
     * getVersionCheck is the only call that takes VersionCheckParameter. Its reply is converted
     * into AppVersionData.
     */
    @POST("/api/app/getVersionCheck")
    fun getVersionCheck(@Body body: VersionCheckParameter): Call<AppVersionData>


    // ================================
    // Support
    // ================================
    @POST("/api/service/report")
    fun report(@Body body: ReportData): Call<ResponseBody>

    @POST("/api/service/writeInquiry")
    fun writeInquiry(@Body body: RequestSingleData): Call<ResponseBody>

    @POST("/api/service/getInquiryList")
    fun getInquiryList(@Body body: RequestSkipLimit): Call<List<InquiryData>>

    /**
     * getPopupNoticeTarget and clickPopupCount both take an ObjectIDData body. Only the first
     * returns parsed data; the second returns a raw ResponseBody.
     */
    @POST("/api/service/getPopupNoticeTarget")
    fun getPopupNoticeTarget(@Body body: ObjectIDData): Call<NoticePopupData>

    @POST("/api/service/clickPopupCount")
    fun clickPopupCount(@Body body: ObjectIDData): Call<ResponseBody>


    // ================================
    // Item
    // ================================
    @POST("/api/item/validatedPlayStorePayment")
    fun validatedPlayStorePayment(@Body body: RequestPurchaseData): Call<ResponseBody>


    // ================================
    // Contents
    // ================================
    @POST("/api/contents/getBoardArtistPictureDetail")
    fun getBoardArtistPictureDetail(@Body body: ResponseObjectId): Call<BoardArtistPictureData>


    /**
     * getArtistPictureList and getObroRenList share the RequestBoardArtistPictureSkipLimit body
     * and both return List<BoardArtistPictureData>. The two detail calls also both return
     * BoardArtistPictureData, so one item class backs both boards.
     */
    @POST("/api/contents/getArtistPictureList")
    fun getArtistPictureList(@Body body: RequestBoardArtistPictureSkipLimit): Call<List<BoardArtistPictureData>>

    @POST("/api/contents/getObroRenList")
    fun getObroRenList(@Body body: RequestBoardArtistPictureSkipLimit): Call<List<BoardArtistPictureData>>

    /**
     * The picture and ObroRen like and delete calls take ResponseObjectId, while
     * deleteBoardPrivate takes ObjectIDData. These are separate Kotlin types, so the compiler
     * rejects passing one where the other is declared.
     */
    @POST("/api/contents/likeBoardArtistPicture")
    fun likeBoardArtistPicture(@Body body: ResponseObjectId): Call<DataValue>

    @POST("/api/contents/deleteBoardArtistPicture")
    fun deleteBoardArtistPicture(@Body body: ResponseObjectId): Call<DataValue>

    @POST("/api/contents/getBoardObroRenDetail")
    fun getBoardObroRenDetail(@Body body: ResponseObjectId): Call<BoardArtistPictureData>

    @POST("/api/contents/likeBoardObroRen")
    fun likeBoardObroRen(@Body body: ResponseObjectId): Call<DataValue>

    @POST("/api/contents/deleteBoardObroRen")
    fun deleteBoardObroRen(@Body body: ResponseObjectId): Call<DataValue>

    @POST("/api/contents/getArtistBoard")
    fun getArtistBoard(): Call<ArtistBoardData>

    @POST("/api/contents/getBoardPrivateUserListV2")
    fun getBoardPrivateUserList(@Body body: RequestSkipLimit): Call<List<UserPrivateData>>

    /**
     * getBoardPrivateList returns a single BoardPrivateRootData object, while
     * getBoardPrivateUserList and getBoardPrivateLeaderList return bare lists of UserPrivateData.
     */
    @POST("/api/contents/getBoardPrivateListV4")
    fun getBoardPrivateList(@Body body: RequestPrivateList): Call<BoardPrivateRootData>

    @POST("/api/contents/pinBoardPrivate")
    fun pinBoardPrivate(@Body body: RequestBoardPrivate): Call<DataValue>

    @POST("/api/contents/deleteBoardPrivate")
    fun deleteBoardPrivate(@Body body: ObjectIDData): Call<DataValue>

    /**
     * likeBoardPrivateLeader is the only call whose reply is converted into DataLongValue. Every
     * other like call here returns DataValue.
     */
    @POST("/api/contents/likeBoardPrivateLeader")
    fun likeBoardPrivateLeader(@Body body: RequestSingleData): Call<DataLongValue>

    @POST("/api/contents/getBoardPrivateLeaderList")
    fun getBoardPrivateLeaderList(@Body body: RequestSkipLimit): Call<List<UserPrivateData>>

    /**
     * deletePrivateLeader and requestPrivateLeader send an empty POST body and return a raw
     * ResponseBody.
     */
    @POST("/api/contents/deletePrivateLeader")
    fun deletePrivateLeader(): Call<ResponseBody>

    @POST("/api/contents/requestPrivateLeader")
    fun requestPrivateLeader(): Call<ResponseBody>

    @POST("/api/contents/writePrivateV2")
    fun writePrivate(@Body body: RequestPrivate): Call<ResponseBody>

    @POST("/api/contents/getLoungeBoardV2")
    fun getLoungeBoard(@Body body: RequestBoardLounge): Call<LoungeBoardData>

    @POST("/api/contents/getBoardContentsList")
    fun getBoardContentsList(@Body body: RequestBoardSkipLimit): Call<List<BoardContentsData>>

    /**
     * likeBoard and deleteBoard share the RequestBoardAction body type and both reply with
     * DataValue.
     */
    @POST("/api/contents/likeBoard")
    fun likeBoard(@Body body: RequestBoardAction): Call<DataValue>

    @POST("/api/contents/deleteBoard")
    fun deleteBoard(@Body body: RequestBoardAction): Call<DataValue>

    @POST("/api/contents/getBoardDetail")
    fun getBoardDetail(@Body body: RequestBoardDetail): Call<BoardDetailData>

    @POST("/api/contents/writeReply")
    fun writeReply(@Body body: RequestWriteReply): Call<DataValue>

    /**
     * writeContents returns an ObjectIDData, while writeReply returns DataValue and writeCheer
     * returns a raw ResponseBody.
     */
    @POST("/api/contents/writeContents")
    fun writeContents(@Body body: RequestWriteContents): Call<ObjectIDData>

    @POST("/api/contents/writeCheer")
    fun writeCheer(@Body body: RequestSingleData): Call<ResponseBody>

    /**
     * getBoardCheerList uses RequestDataSkipLimit, the same body type as the history list calls,
     * and returns a bare list of BoardCheerData.
     */
    @POST("/api/contents/getBoardCheerList")
    fun getBoardCheerList(@Body body: RequestDataSkipLimit): Call<List<BoardCheerData>>

}
