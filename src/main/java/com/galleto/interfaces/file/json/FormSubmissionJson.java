/*
 * Reads a form submission from the data service's JSON. Gson fills the submission's plain members,
 * then each entry of the answer data list is read again by hand, because the items of its answer
 * array have a different shape for each answer type. The resulting list replaces whatever Gson put
 * in the submission.
 */
package com.galleto.interfaces.file.json;

import com.galleto.interfaces.Utils;
import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.AnswerData;
import com.galleto.interfaces.file.dto.EmbeddedImage;
import com.galleto.interfaces.file.dto.FormSubmission;
import com.galleto.interfaces.file.dto.FormTable;
import com.galleto.interfaces.file.dto.GPS;
import com.galleto.interfaces.file.dto.Media;
import com.galleto.interfaces.file.dto.Signature;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;

public class FormSubmissionJson {
    private static final Gson GSON = WorkMaxDataManager.createGson();

    /**
     * Each answer's "answer" array is read by the answer type: strings, date strings, or objects.
     * The media of a file or embedded image control form one answer, a list.
     */
    public static FormSubmission getFormSubmissionFromJson(JsonObject jsonObject) {
        // The answer list Gson builds here is not kept; it is always replaced at the end.
        FormSubmission formSubmission = GSON.fromJson(jsonObject, FormSubmission.class);
        ArrayList<AnswerData> answerDataList = new ArrayList<>();
        // A missing or non-array list gives an empty answer list rather than null.
        if (jsonObject.has("answerDataList") && jsonObject.get("answerDataList").isJsonArray()) {
            for (JsonElement answerElement : jsonObject.getAsJsonArray("answerDataList")) {
                AnswerData answerData = GSON.fromJson(answerElement, AnswerData.class);
                // Each entry is read as an object; its answer array is decoded separately from the
                // other members.
                JsonElement answerJson = answerElement.getAsJsonObject().get("answer");
                ArrayList<Object> answer = new ArrayList<>();
                // With no answer array or no type, the answer is left as an empty list.
                if (answerJson != null && answerJson.isJsonArray() && answerData.getType() != null) {
                    switch (answerData.getType()) {
                        case FILE:
                            // The whole array becomes a single answer item: three media give an
                            // answer of size one that holds a list of three Media.
                            answer.add(readList(answerJson, Media.class));
                            break;
                        case EMBEDDED_IMAGE:
                            answer.add(readList(answerJson, EmbeddedImage.class));
                            break;
                        default:
                            // Every other type gives one answer item for each array item.
                            for (JsonElement element : answerJson.getAsJsonArray()) {
                                answer.add(readAnswer(answerData.getType(), element));
                            }
                    }
                }
                answerData.setAnswer(answer);
                answerDataList.add(answerData);
            }
        }
        formSubmission.setAnswerDataList(answerDataList);
        return formSubmission;
    }

    private static Object readAnswer(AnswerData.Type type, JsonElement element) {
        switch (type) {
            case DATE_TIME:
                // The text must be an ISO-8601 instant for Instant.parse, which otherwise throws;
                // it is then turned into a zoned time by Utils.
                return new FormSubmission.DateTime(Utils.getAsZonedDateTime(Instant.parse(element.getAsString())));
            case TABLE:
                return GSON.fromJson(element, FormTable.class);
            case SIGNATURE:
                return GSON.fromJson(element, Signature.class);
            case GPS:
                return GSON.fromJson(element, GPS.class);
            default:
                // Types not named above take the item as text, so the item is expected to be a
                // JSON primitive.
                return element.getAsString();
        }
    }

    /**
     * Reads each item of the array as elementClass, keeping their order.
     */
    private static <T> ArrayList<T> readList(JsonElement answerJson, Class<T> elementClass) {
        ArrayList<T> list = new ArrayList<>();
        for (JsonElement element : answerJson.getAsJsonArray()) {
            list.add(GSON.fromJson(element, elementClass));
        }
        return list;
    }
}
