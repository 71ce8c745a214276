/*
 * Abstract base for player guns. The constructor pulls per-gun entries, keyed by the gun's name,
 * from a lazily loaded class-wide key-value config and builds bullet animations, trails and impact
 * effects. loadStats then fills damage, ammo, range, fire rate and cooldown from shop item data;
 * category must be set before it, because cooldown depends on it. Sound fields let a playing clip
 * be cut short, and dispose releases bullet data behind a re-entry flag. Static clearConfigs and
 * resetState drop the shared config, so the next constructor reloads it.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SoundEventListener;

public abstract class Gun implements SoundEventListener {
    /**
     * Non-final statics passed as the tier argument; resetState restores them to 1 and 2.
     */
    public static int SLOT_PRIMARY = 1;
    public static int SLOT_SECONDARY = 2;

    public float fireRate = 1.0f;
    public float damage;
    public float criticalDamage;
    public float cooldown;
    public float range;

    public String name;
    public String gunId;
    public String extraNameA;
    public String extraNameB;

    public int ammo;
    public int maxAmmo;
    public int gunNumber;
    public boolean isReloading;
    public boolean active;
    public int category;
    public boolean isDisposing = false;

    public BulletData bulletData;

    public VFXData vfx;
    public VFXData criticalVfx;      // critical variant of the above
    public VFXData chargingVfx;
    public Sound sound;
    public long soundHandle;
    public long lastSoundTime;
    public ColorRGBA primaryColor;
    public ColorRGBA secondaryColor;

    public int tier;
    /**
     * Shared by every Gun, loaded once by loadConfig and dropped by clearConfigs or resetState.
     */
    public static DictionaryKeyValue gunConfigs;

    public Gun(int gunNumber, String name, int ammo, String extraNameA, String extraNameB, int tier)
    {
        loadConfig();
        this.gunNumber=gunNumber;
        this.name=name;
        // The lower-cased name looks up an ammo override, falling back to the passed ammo as text.
        // For example, name "FireGun", ammo 50 and no "firegun" key give 50. loadStats, if called
        // later, replaces it.
        this.maxAmmo=Integer.parseInt((String) gunConfigs.getOrDefault(name.toLowerCase(),""+ammo));
        this.extraNameA=extraNameA;
        this.extraNameB=extraNameB;
        this.bulletData=new BulletData();
        this.vfx=VFXData.parseSpec((String) gunConfigs.get(name + "VFX"));
        this.criticalVfx=VFXData.parseSpec((String) gunConfigs.get(name + "CriticalVFX"));
        // Animations are kept as hashed ids of the configured names.
        this.bulletData.animId = PlatformService.hashString((String) gunConfigs.get(name + "BulletAnim"));
        this.bulletData.criticalAnimId = PlatformService.hashString((String) gunConfigs.get(name + "BulletCriticalAnim"));
        String chargingVfxSpec=(String) gunConfigs.get(name + "ChargingVFX");
        // With no charging entry, chargingVfx stays null.
        if (chargingVfxSpec!=null) this.chargingVfx=VFXData.parseSpec(chargingVfxSpec);

        this.bulletData.trailName = (String) gunConfigs.get(name + "Trail");
        // Each trail is preloaded as soon as its name is read; null names are skipped.
        loadParticleEffect(bulletData.trailName);
        this.bulletData.criticalTrailName = (String) gunConfigs.get(name + "CriticalTrail");
        loadParticleEffect(bulletData.criticalTrailName);
        this.bulletData.waterTrailName = (String) gunConfigs.get(name + "WaterTrail");
        loadParticleEffect(bulletData.waterTrailName);
        this.bulletData.criticalWaterTrailName = (String) gunConfigs.get(name + "CriticalWaterTrail");
        loadParticleEffect(bulletData.criticalWaterTrailName);

        bulletData.hitEffect = VFXData.parseSpec((String) gunConfigs.get(name + "ImpactVFX"));
        bulletData.criticalImpactEffect = VFXData.parseSpec((String) gunConfigs.get(name + "CriticalImpactVFX"));
        bulletData.waterImpactEffect = VFXData.parseSpec((String) gunConfigs.get(name + "WaterImpactVFX"));
        bulletData.waterCriticalImpactEffect = VFXData.parseSpec((String) gunConfigs.get(name + "WaterCriticalImpactVFX"));

        this.tier=tier;
    }

    public void loadConfig() {
        if (gunConfigs==null)
            gunConfigs = LoadResources.loadKeyValues("Configs/GameObjects/Player/GunConfig.csv");
    }
    /**
     * Preloads the effect folder for the given name. A RuntimeException from the manager is logged
     * at level 4 and swallowed, so a missing effect does not abort gun construction, and
     * exceptions thrown while logging are ignored too.
     */
    public final void loadParticleEffect(String name) {
        if (name == null) return;
        String path = "Images/GameObjects/particleEffects/" + name + "/";
        try {
            ParticleEffectManager.getInstance().preloadEffect(path);
        } catch (RuntimeException e) {
            try {
                Debug.logWithLevel("Effect Missing: " + name + " From  " + this, (short) 4);
            } catch (Exception ignored) {
            }
        }
    }



    public abstract void refillAmmo();

    public abstract void autoRefill();

    public void clearBullets() {

    }

    public abstract void onEquip(Gun previousGun);

    public abstract void onUnequip(Gun newGun);

    public void loadStats(final String gunId) {
        // No game mode, mode 1001 or a boss mode read raw item text; other modes read formatted
        // values with a third argument of 0. Indices 0 to 4 feed damage, ammo, range, fire rate
        // and critical percent.
        if (LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.modeId == 1001 || LevelInfo.currentGameMode.bossMode) {
            this.gunId = gunId;
            this.damage = Float.parseFloat(InformationCenter.getItemText(0, gunId));
            this.maxAmmo = Math.round(Float.parseFloat(InformationCenter.getItemText(1, gunId)));
            // Index 4 is a percentage of base damage: damage 20 with value 150 gives 20*150/100 =
            // 30.
            this.criticalDamage = this.damage * Float.parseFloat(InformationCenter.getItemText(4, gunId)) / 100f;
            this.fireRate = Float.parseFloat(InformationCenter.getItemText(3, gunId));
            // Ammo starts full, and cooldown is taken from category, so category must already be
            // set.
            this.ammo = this.maxAmmo;
            this.cooldown = computeCooldown();
            this.range = Float.parseFloat(InformationCenter.getItemText(2, gunId));
        } else {
            this.gunId = gunId;
            this.damage = Float.parseFloat(InformationCenter.getFormattedValue(0, gunId, 0));
            this.maxAmmo = Math.round(Float.parseFloat(InformationCenter.getFormattedValue(1, gunId, 0)));
            this.criticalDamage = this.damage * Float.parseFloat(InformationCenter.getFormattedValue(4, gunId, 0)) / 100f;
            this.fireRate = Float.parseFloat(InformationCenter.getFormattedValue(3, gunId, 0));
            this.ammo = this.maxAmmo;
            this.cooldown = computeCooldown();
            this.range = Float.parseFloat(InformationCenter.getFormattedValue(2, gunId, 0));
        }
    }

    // Cooldown per gun category
    public final float computeCooldown() {
        // Category 3 and any unlisted value give 0.2; 2 gives 0.1, 7 gives 0.04, 6 gives 0.05 and
        // 5 gives 0.5.
        if (this.category == 3) return 0.2f;
        if (this.category == 2) return 0.1f;
        if (this.category == 7) return 0.04f;
        if (this.category == 6) return 0.05f;
        if (this.category == 5) return 0.5f;
        return 0.2f;
    }
    public void stopSound() {
        // No-op without a sound; exceptions while stopping the instance are printed and swallowed.
        if (sound == null) return;
        try {
            sound.stopInstance(soundHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateSound() {
        if (sound != null && lastSoundTime != 0) {
            long duration = System.currentTimeMillis() - lastSoundTime;
            int soundDuration = sound.getDuration();
            // A lastSoundTime of 0 skips this check. Otherwise the clip stops once elapsed time
            // plus 16 ms reaches its length, or on any call for clips of 500 ms or more. For
            // example, a 300 ms clip started 290 ms ago gives 306 >= 300, so it stops.
            if ((duration + 16) >= (soundDuration) || soundDuration >= 500) {
                if (sound.isPlaying(soundHandle)) {
                    sound.stopInstance(soundHandle);
                }
            }
        }
    }



    @Override
    public void onSoundEnded() {
    }


    public static void unequip(Gun gun, Player player) {
        // Marks the gun empty with -1 for both counts before handing it to the inventory as the
        // secondary gun.
        gun.maxAmmo = -1;
        gun.ammo = -1;
        PlayerInventory.setSecondaryGun(gun, player);
    }

    public void dispose()
    {
        // Guard against re-entry; bulletData is nulled so a later dispose skips deallocation.
        if (isDisposing) return;
        isDisposing = true;
        if (bulletData!=null) bulletData.deallocate();
        bulletData = null;
        isDisposing = false;
    }

    public static void clearConfigs() {
        gunConfigs=null;
    }
    public static void resetState() {
        SLOT_PRIMARY=1;
        SLOT_SECONDARY=2;
        gunConfigs=null;
    }
    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + this.name + "]";
    }
}
