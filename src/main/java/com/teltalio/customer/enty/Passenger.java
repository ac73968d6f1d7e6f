/*
 * Models a traveller with a name, an ID number, an optional birthday, an adult or child type and
 * an ID document type. The JSON constructor and toJsonObject form one pair, which stores the enums
 * by ordinal and the birthday as text through one shared formatter. writeToParcel and CREATOR form
 * a second pair, which stores the enums by name and the birthday as a serialized Date.
 */
package com.teltalio.customer.enty;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Passenger implements Parcelable {
    /**
     * The JSON form stores these ordinals (ONE_IDS 0, TWO_IDS 1, HK_AM_IDS 2, TW_IDS 3, PASSPORT
     * 4), so reordering or inserting constants changes how stored data is read back.
     */
    public enum IDSTYPE {
        // 中国一代身份证
        ONE_IDS,
        // 中国二代身份证
        TWO_IDS,
        // 港澳通行证
        HK_AM_IDS,
        // 台湾通行证
        TW_IDS,
        // 护照
        PASSPORT
    }

    public enum TYPE {
        CHILD, PEOPLE
    }

    private String name;

    private String ids;

    private Date birthday;

    private TYPE type = TYPE.PEOPLE; // 类型

    private IDSTYPE idsType = IDSTYPE.TWO_IDS;//证件类型

    /**
     * Uses the default pattern and locale; the same instance parses in the JSON constructor and
     * formats in toJsonObject, so a round trip matches on one device.
     */
    private final SimpleDateFormat format = new SimpleDateFormat();

    public static final Creator<Passenger> CREATOR = new Creator<Passenger>() {

        @Override
        public Passenger createFromParcel(Parcel source) {
            // Reads must follow the order writeToParcel uses: name, ids, birthday, type, idsType.
            Passenger p = new Passenger();
            p.name = source.readString();
            p.ids = source.readString();
            p.birthday = (Date) source.readSerializable();
            p.type = TYPE.valueOf(source.readString());
            p.idsType = IDSTYPE.valueOf(source.readString());
            return p;
        }

        @Override
        public Passenger[] newArray(int size) {
            return new Passenger[size];
        }
    };

    public Passenger() {
        super();
    }

    /**
     * A null or empty object leaves name and ids null with the PEOPLE and TWO_IDS defaults. All
     * conversions share one try block, so the first failure stops the rest. For example, an
     * unparsable birthday, or a missing "type" key whose empty string fails parseInt, leaves both
     * enum fields at their defaults.
     */
    public Passenger(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.length() > 0) {
            name = jsonObject.optString("name");
            ids = jsonObject.optString("ids");
            try {
                String bd = jsonObject.optString("birthday");
                if (bd != null && bd.length() > 0) {
                    birthday = format.parse(bd);
                }

                String t = jsonObject.optString("type");
                int tt = Integer.parseInt(t);
                // Only 0 gives CHILD; any other number, such as 5, gives PEOPLE.
                if (tt == TYPE.CHILD.ordinal()) {
                    type = TYPE.CHILD;
                } else {
                    type = TYPE.PEOPLE;
                }

                // A number with no matching constant, such as 7, keeps the TWO_IDS default.
                int it = Integer.parseInt(jsonObject.optString("idsType"));
                if (it == IDSTYPE.HK_AM_IDS.ordinal()) {
                    idsType = IDSTYPE.HK_AM_IDS;
                } else if (it == IDSTYPE.ONE_IDS.ordinal()) {
                    idsType = IDSTYPE.ONE_IDS;
                } else if (it == IDSTYPE.PASSPORT.ordinal()) {
                    idsType = IDSTYPE.PASSPORT;
                } else if (it == IDSTYPE.TW_IDS.ordinal()) {
                    idsType = IDSTYPE.TW_IDS;
                } else if (it == IDSTYPE.TWO_IDS.ordinal()) {
                    idsType = IDSTYPE.TWO_IDS;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if any put fails. type and idsType are written as their ordinals, e.g. "0" for
     * CHILD, as the JSON constructor reads them, and a missing birthday is written as "".
     */
    public JSONObject toJsonObject() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("name", name);
            object.put("ids", ids);
            object.put("birthday", birthday == null ? "" : format.format(birthday));
            object.put("type", type.ordinal() + "");
            object.put("idsType", idsType.ordinal() + "");
        } catch (Exception e) {
            object = null;
        }
        return object;
    }

    /**
     * Returns null for a null or empty array, but an empty list when every element is skipped.
     * Elements need a non-empty name and ids, so non-object elements, which reach the constructor
     * as null, are dropped.
     */
    public static List<Passenger> getPassengers(JSONArray jsonArray) {
        List<Passenger> passengers = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            passengers = new ArrayList<Passenger>();
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                Passenger p = new Passenger(jsonObject);
                if (p.name != null && p.ids != null && p.name.length() > 0 && p.ids.length() > 0) {
                    passengers.add(p);
                }
            }
        }
        return passengers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTypeName() {
        String s = "";
        switch (type) {
            case PEOPLE:
                s = "成人";
                break;
            case CHILD:
                s = "儿童";
                break;
            default:
                break;
        }
        return s;
    }

    public String getIdsTypeName() {
        String s = "其他有效证件";
        switch (idsType) {
            case ONE_IDS:
                s = "一代身份证";
                break;
            case TWO_IDS:
                s = "二代身份证";
                break;
            case HK_AM_IDS:
                s = "港澳通行证";
                break;
            case TW_IDS:
                s = "台湾通行证";
                break;
            case PASSPORT:
                s = "护照";
                break;
            default:
                break;
        }
        return s;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ids);
        dest.writeSerializable(birthday);
        // Enums are written by name here, not by ordinal as in JSON, so parcels survive a
        // reordering of the constants.
        dest.writeString(type.toString());
        dest.writeString(idsType.toString());
    }

    public void setIdsType(IDSTYPE idsType) {
        this.idsType = idsType;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }

    public IDSTYPE getIdsType() {
        return idsType;
    }

    /**
     * Public flag that starts false; it is written neither to JSON nor to the parcel, so both
     * round trips lose it.
     */
    public boolean isCheck;
}
