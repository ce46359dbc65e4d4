/*
 * A full-cut promotion that moves between components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fields in the same order, and the nested ConfigsBean tiers travel as
 * a typed list through their own CREATOR. The times are kept as formatted strings, and the state
 * codes are plain ints.
 */
package com.gardelin.merchant.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 满减活动，时间格式 yyyy-MM-dd HH:mm:ss
 */
public class Ladders implements Parcelable {
    private int id;
    private String name;
    private String content;
    private String started_at;
    private String finished_at;
    private String join_started_at;
    private String join_finished_at;
    /**
     * 0 未开始，1 进行中，2 已结束
     */
    private int state;
    private int is_delete;
    /**
     * 0 审核中，1 审核通过，2 审核未通过
     */
    private int approved_state;
    private String approved_remark;
    /**
     * The tiers of the promotion, in the order received. Each one is a spend threshold and the
     * amount taken off.
     */
    private List<ConfigsBean> configs;

    /**
     * Leaves every field at its default: 0 for the ints and null for the strings and configs.
     */
    public Ladders() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them: id, seven strings,
     * three ints, approved_remark, then configs. Reordering either side alone shifts every later
     * value.
     */
    protected Ladders(Parcel in) {
        id = in.readInt();
        name = in.readString();
        content = in.readString();
        started_at = in.readString();
        finished_at = in.readString();
        join_started_at = in.readString();
        join_finished_at = in.readString();
        state = in.readInt();
        is_delete = in.readInt();
        approved_state = in.readInt();
        approved_remark = in.readString();
        // If a null list was written, createTypedArrayList returns null, so a null configs
        // survives the round trip.
        configs = in.createTypedArrayList(ConfigsBean.CREATOR);
    }

    /**
     * Parcel looks for a public static field named CREATOR to rebuild objects, so both the name
     * and the modifiers are required.
     */
    public static final Creator<Ladders> CREATOR = new Creator<Ladders>() {
        @Override
        public Ladders createFromParcel(Parcel in) {
            return new Ladders(in);
        }

        @Override
        public Ladders[] newArray(int size) {
            return new Ladders[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(started_at);
        dest.writeString(finished_at);
        dest.writeString(join_started_at);
        dest.writeString(join_finished_at);
        dest.writeInt(state);
        dest.writeInt(is_delete);
        dest.writeInt(approved_state);
        dest.writeString(approved_remark);
        dest.writeTypedList(configs);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getStarted_at() {
        return started_at;
    }

    public String getFinished_at() {
        return finished_at;
    }

    public String getJoin_started_at() {
        return join_started_at;
    }

    public String getJoin_finished_at() {
        return join_finished_at;
    }

    public int getState() {
        return state;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public int getApproved_state() {
        return approved_state;
    }

    public String getApproved_remark() {
        return approved_remark;
    }

    public List<ConfigsBean> getConfigs() {
        return configs;
    }

    /**
     * 满 amount_min 减 amount_discount，单位分
     */
    public static class ConfigsBean implements Parcelable {
        private int amount_min;
        private int amount_discount;

        public ConfigsBean() {
        }

        protected ConfigsBean(Parcel in) {
            amount_min = in.readInt();
            amount_discount = in.readInt();
        }

        /**
         * The outer class passes this CREATOR to createTypedArrayList to rebuild each tier.
         */
        public static final Creator<ConfigsBean> CREATOR = new Creator<ConfigsBean>() {
            @Override
            public ConfigsBean createFromParcel(Parcel in) {
                return new ConfigsBean(in);
            }

            @Override
            public ConfigsBean[] newArray(int size) {
                return new ConfigsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(amount_min);
            dest.writeInt(amount_discount);
        }

        public int getAmount_min() {
            return amount_min;
        }

        public int getAmount_discount() {
            return amount_discount;
        }
    }
}
