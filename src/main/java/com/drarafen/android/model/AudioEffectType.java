/*
 * Effects that UploadRecordTask passes to EffectsWriter along with the source recording.
 */
package com.drarafen.android.model;

public enum AudioEffectType {
    HELIUM,
    MONSTER,
    VILLAIN,
    ROBOT,
    BIG_ROBOT,
    CAVE,
    GRAND_CANYON,
    FAN,
    ALIEN,
    MEGAPHONE,
    CRISP,
    DELAY,
    ANNOUNCER,
    SINGER,
    HYPE,
    UNDERWATER,
    REVERSE
}
