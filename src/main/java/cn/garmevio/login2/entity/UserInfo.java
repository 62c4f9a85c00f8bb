/*
 * Parses a user profile reply into public fields on top of the inherited login fields, and prints
 * them through toString. fromJson3 follows the shared envelope: outer code 200, then ret_code,
 * ret_msg and ret_notice. It fills the profile only when ret_code is 0 and ret_data exists, and
 * leaves the inherited token fields untouched. UserEntry maps each field to its response key, some
 * of which differ from the field names.
 */
package cn.garmevio.login2.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo extends LoginInfo {

    public String avatarUrl;
    public String nickName;
    public String sex;
    public String zoneNum;
    public String phone;
    public String introduce;
    public String birthday;
    public String birthdayYear;
    public String birthdayMonth;
    public String birthdayDay;
    public String locationId;
    public String userSpace;
    public String regTime;

    /**
     * Filled from the free_credit key only when the reply has it and the value is non-empty.
     */
    public String credit;

    /**
     * Every profile key except free_credit and reg_time is required. If any is missing, getString
     * throws, the catch discards the partial object and the method returns null. A non-200 outer
     * code yields an object holding only that code.
     */
    public static UserInfo fromJson3(String json) {
        UserInfo info = null;
        try {
            JSONObject jObject = new JSONObject(json);
            int code = jObject.getInt("code");
            if (code == 200) {
                JSONObject data = jObject.getJSONObject("data");
                info = new UserInfo();
                info.mCode = data.getInt(UserEntry.RET_CODE);
                info.mMsg = data.getString(UserEntry.RET_MSG);
                info.mNotice = data.getString(UserEntry.RET_NOTICE);
                if (info.mCode == 0 && data.has(UserEntry.RET_DATA)) {
                    JSONObject ret_data = data.getJSONObject(UserEntry.RET_DATA);
                    info.userId = ret_data.getString(UserEntry.USER_ID);
                    // Response keys differ from field names here: avatarUrl comes from user_icon,
                    // phone from mobile and introduce from signature.
                    info.nickName = ret_data.getString(UserEntry.NICK_NAME);
                    info.avatarUrl = ret_data.getString(UserEntry.USER_ICON);
                    info.sex = ret_data.getString(UserEntry.SEX);
                    info.phone = ret_data.getString(UserEntry.PHONE);
                    info.zoneNum = ret_data.getString(UserEntry.ZONE_NUM);
                    info.introduce = ret_data.getString(UserEntry.SIGNATURE);
                    // The birthday parts, location and space are stored only when non-empty, so an
                    // empty string in the reply leaves the field null rather than empty.
                    String temp = ret_data.getString(UserEntry.BIRTHDAY_YEAR);
                    if (temp != null && temp.length() > 0) info.birthdayYear = temp;
                    temp = ret_data.getString(UserEntry.BIRTHDAY_MONTH);
                    if (temp != null && temp.length() > 0) info.birthdayMonth = temp;
                    temp = ret_data.getString(UserEntry.BIRTHDAY_DAY);
                    if (temp != null && temp.length() > 0) info.birthdayDay = temp;
                    // birthday is built only when all three parts are present, joined as given
                    // with no padding: year "y", month "5" and day "7" give "y-5-7". If any part
                    // is empty, birthday stays null while the other parts keep their values.
                    if (!TextUtils.isEmpty(info.birthdayYear) && !TextUtils.isEmpty(info.birthdayMonth) && !TextUtils.isEmpty(info.birthdayDay)) {
                        info.birthday = info.birthdayYear + "-" + info.birthdayMonth + "-" + info.birthdayDay;
                    }
                    temp = ret_data.getString(UserEntry.LOCATION_ID);
                    if (temp != null && temp.length() > 0) info.locationId = temp;
                    temp = ret_data.getString(UserEntry.USER_SPACE);
                    if (temp != null && temp.length() > 0) info.userSpace = temp;
                    // free_credit and reg_time are optional; an absent key leaves the field null
                    // instead of failing the parse.
                    if (ret_data.has(UserEntry.FREE_CREDIT)) {
                        temp = ret_data.getString(UserEntry.FREE_CREDIT);
                        if (temp != null && temp.length() > 0) info.credit = temp;
                    }
                    if (ret_data.has(UserEntry.REG_TIME)) {
                        temp = ret_data.getString(UserEntry.REG_TIME);
                        if (temp != null && temp.length() > 0) info.regTime = temp;
                    }
                }
            } else {
                info = new UserInfo();
                info.mCode = jObject.getInt("code");
            }
        } catch (Throwable throwable) {
            info = null;
            throwable.printStackTrace();
        }
        return info;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mAvatarUrl='" + avatarUrl + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mNickName='" + nickName + '\'' +
                ", mSex='" + sex + '\'' +
                ", mZoneNum='" + zoneNum + '\'' +
                ", mPhone='" + phone + '\'' +
                ", mIntroduce='" + introduce + '\'' +
                ", mBirthdayYear=" + birthdayYear +
                ", mBirthdayMonth=" + birthdayMonth +
                ", mBirthdayDay=" + birthdayDay +
                ", mLocationId=" + locationId +
                ", mCredit=" + credit +
                ", mRegTime=" + regTime +
                '}';
    }

    /**
     * Response key names used by fromJson3. PHONE maps to "mobile" here, while
     * VerifyCodeEntry.PHONE uses "phone" for requests.
     */
    public static final class UserEntry {
        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_NOTICE = "ret_notice";
        public static final String RET_DATA = "ret_data";

        public static final String USER_ID = "user_id";
        public static final String NICK_NAME = "nickname";
        public static final String USER_ICON = "user_icon";
        public static final String SEX = "sex";
        public static final String PHONE = "mobile";
        public static final String ZONE_NUM = "zone_num";
        public static final String BIRTHDAY_YEAR = "birthday_year";
        public static final String BIRTHDAY_MONTH = "birthday_month";
        public static final String BIRTHDAY_DAY = "birthday_day";
        public static final String LOCATION_ID = "location_id";
        public static final String USER_SPACE = "user_space";
        public static final String SIGNATURE = "signature";
        public static final String FREE_CREDIT = "free_credit";
        public static final String REG_TIME = "reg_time";

    }
}
