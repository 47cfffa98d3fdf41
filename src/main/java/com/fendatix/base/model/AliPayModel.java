/*
 * Splits the payment result string into its key={value} items and keeps resultStatus and result.
 * Unknown keys such as memo are dropped, a repeated key keeps its last value, and null or
 * unmatched input leaves both fields null.
 */
package com.fendatix.base.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Description:    支付宝 SDK 支付结果，由结果字符串
 * resultStatus={9000};result={...};memo={...} 解析而来
 */
public class AliPayModel {

    /**
     * key={value}，value 可含 ; 和 {}，到下一个 ;key={ 或结尾为止
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public AliPayModel(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = ITEM.matcher(rawResult);
        // For resultStatus={9000};result={{"k":1}};memo={} the lazy group stops only at a brace
        // followed by ;key={ or by the end, giving "9000" and {"k":1}.
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }

    /**
     * 9000 支付成功，8000 等待确认，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
