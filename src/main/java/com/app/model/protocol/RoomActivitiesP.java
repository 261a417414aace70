/*
 * Bundles an activity list, a Blasting_gift, a game, a PK record and a red packet. Each has a
 * plain getter and setter and is null until set.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.BannerB;
import com.app.model.protocol.bean.Blasting_gift;
import com.app.model.protocol.bean.Red_packet;
import com.app.model.protocol.bean.RoomGame;

import java.util.List;

public class RoomActivitiesP extends BaseProtocol {
    private List<BannerB> activities;
    /**
     * boom_gift has the same type as LiveRoomInfoP.blasting_gift under a different name, so
     * copying between the two classes must map these names by hand.
     */
    private Blasting_gift boom_gift;
    private RoomGame game;
    /**
     * When present, this PkActionInfoP carries that class's defaults for any value that was not
     * set.
     */
    private PkActionInfoP pk_history;
    private Red_packet red_packet;

    public List<BannerB> getActivities() {
        return this.activities;
    }

    public void setActivities(List<BannerB> activities) {
        this.activities = activities;
    }

    public RoomGame getGame() {
        return this.game;
    }

    public void setGame(RoomGame game) {
        this.game = game;
    }

    public PkActionInfoP getPk_history() {
        return this.pk_history;
    }

    public void setPk_history(PkActionInfoP pk_history) {
        this.pk_history = pk_history;
    }

    public Red_packet getRed_packet() {
        return this.red_packet;
    }

    public void setRed_packet(Red_packet red_packet) {
        this.red_packet = red_packet;
    }

    public Blasting_gift getBoom_gift() {
        return this.boom_gift;
    }

    public void setBoom_gift(Blasting_gift boom_gift) {
        this.boom_gift = boom_gift;
    }
}
