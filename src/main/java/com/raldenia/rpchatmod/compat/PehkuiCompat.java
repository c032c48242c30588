/*
 * Sets a player's Pehkui base scale through reflection, so the mod works without Pehkui and this
 * fails quietly when Pehkui is absent. isLoaded needs both API classes, and applyBaseScale reads
 * ScaleTypes.BASE, fetches the player's scale data and calls whichever setter exists.
 */
package com.raldenia.rpchatmod.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PehkuiCompat {
    private PehkuiCompat() {}

    public static boolean isLoaded() {
        try {
            Class.forName("virtuoel.pehkui.api.ScaleTypes");
            Class.forName("virtuoel.pehkui.api.ScaleData");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns true only when every reflective step finishes without an exception. A null player,
     * null scale data, a missing BASE field or neither setter present gives false. The tick-delay
     * call shares the outer catch, so an error there other than a missing method returns false
     * even though the scale was already set.
     */
    public static boolean applyBaseScale(ServerPlayer player, float scale) {
        if (player == null) {
            return false;
        }

        try {
            Class<?> scaleTypesClass = Class.forName("virtuoel.pehkui.api.ScaleTypes");
            Field baseField = scaleTypesClass.getField("BASE");
            Object baseScaleType = baseField.get(null);

            Method getScaleData = baseScaleType.getClass().getMethod("getScaleData", Entity.class);
            Object scaleData = getScaleData.invoke(baseScaleType, player);

            if (scaleData == null) {
                return false;
            }

            // setTargetScale(float) en priorité
            try {
                Method setTargetScale = scaleData.getClass().getMethod("setTargetScale", float.class);
                setTargetScale.invoke(scaleData, scale);
            } catch (NoSuchMethodException ignored) {
                // Repli : setScale(float)
                Method setScale = scaleData.getClass().getMethod("setScale", float.class);
                setScale.invoke(scaleData, scale);
            }

            // Si disponible, on évite le lissage/transition visuelle.
            try {
                Method setScaleTickDelay = scaleData.getClass().getMethod("setScaleTickDelay", int.class);
                setScaleTickDelay.invoke(scaleData, 0);
            } catch (NoSuchMethodException ignored) {
            }

            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
