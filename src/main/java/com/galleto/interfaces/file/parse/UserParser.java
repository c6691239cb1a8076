/*
 * Maps a JSON object to a User through the Gson that WorkMaxDataManager.createGson returns,
 * passing the constructor's list straight to DefaultParser.
 */
package com.galleto.interfaces.file.parse;

import com.galleto.interfaces.file.datamanager.WorkMaxDataManager;
import com.galleto.interfaces.file.dto.User;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class UserParser extends DefaultParser<User> {

    public UserParser(ArrayList<User> users) {
        super(users);
    }

    @Override
    public User parseJsonObject(JsonObject jsonObject) {
        return WorkMaxDataManager.createGson().fromJson(jsonObject, User.class);
    }
}
