/*
 * Built through setters only and never read back here, to form the body of a full-cut submission.
 * The tiers are sorted by threshold through Comparable before sending. Unlike Ladders, the amounts
 * are strings.
 */
package com.gardelin.merchant.model;

import java.util.List;

/**
 * 提交满减活动的 JSON 内容
 */
public class PostLadders {
    private String name;
    private String content;
    private String started_at;
    private String finished_at;
    private List<ConfigsBean> configs;

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStarted_at(String started_at) {
        this.started_at = started_at;
    }

    public void setFinished_at(String finished_at) {
        this.finished_at = finished_at;
    }

    public void setConfigs(List<ConfigsBean> configs) {
        this.configs = configs;
    }

    /**
     * 一档满减，金额为分的文本；按满足金额从小到大排序
     */
    public static class ConfigsBean implements Comparable<ConfigsBean> {
        /**
         * The amounts are digit strings in cents, such as "3000".
         */
        private String amount_min;
        private String amount_discount;
        private String title;

        public void setAmount_min(String amount_min) {
            this.amount_min = amount_min;
        }

        public void setAmount_discount(String amount_discount) {
            this.amount_discount = amount_discount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public int compareTo(ConfigsBean another) {
            // Compares the parsed numbers, not the text. "500" sorts before "3000", where a plain
            // string comparison would put "3000" first.
            return Integer.compare(toInt(amount_min), toInt(another.amount_min));
        }

        // 空白金额按 0 排序
        private static int toInt(String amount) {
            // Apart from the empty string, the value must be decimal digits. null or other text
            // reaches Integer.parseInt, which throws NumberFormatException.
            return "".equals(amount) ? 0 : Integer.parseInt(amount);
        }
    }
}
