/*
 * Holds search results: a keywords array and lists of rooms, recommended rooms, users and unions,
 * on top of BaseListProtocol. All of them start null.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.RoomListB;

import java.util.List;

public class SearchInfoP extends BaseListProtocol {
    private String[] keywords;
    private List<RoomListB> recommend_rooms;
    private List<RoomListB> rooms;
    /**
     * unions is a list of FamilyP, unlike the other lists, which hold RoomListB.
     */
    private List<FamilyP> unions;
    /**
     * users holds RoomListB entries, the same type as rooms and recommend_rooms.
     */
    private List<RoomListB> users;

    public List<FamilyP> getUnions() {
        return this.unions;
    }

    public void setUnions(List<FamilyP> unions) {
        this.unions = unions;
    }

    public List<RoomListB> getUsers() {
        return this.users;
    }

    public void setUsers(List<RoomListB> users) {
        this.users = users;
    }

    /**
     * Returns the stored array itself, so a caller's edits show up in this object.
     */
    public String[] getKeywords() {
        return this.keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public List<RoomListB> getRooms() {
        return this.rooms;
    }

    public void setRooms(List<RoomListB> rooms) {
        this.rooms = rooms;
    }

    public List<RoomListB> getRecommend_rooms() {
        return this.recommend_rooms;
    }

    public void setRecommend_rooms(List<RoomListB> recommend_rooms) {
        this.recommend_rooms = recommend_rooms;
    }
}
