/*
 * Lists the stored locations of a given level for statistics by delegating to the location
 * repository of its own UnitOfWork.
 */
package com.fendatro.android.assetcontrol.managers;

import android.content.Context;

import com.fendatro.android.assetcontrol.core.UnitOfWork;
import com.fendatro.android.assetcontrol.entities.Location;

import java.util.List;

public class StatisticsManager {
    private final UnitOfWork unitOfWork;

    public StatisticsManager(Context context) {
        unitOfWork = new UnitOfWork(context);
    }

    public List<Location> findByLevel(int level){
        return unitOfWork.getLocationRepository().findByLevel(level);
    }
}
