/*
 * Holds the five timed skills in one list, so other code can find a skill by id. loadSkills, or
 * initSkills, must run first, because allSkills is null until then. loadSkills creates fresh Skill
 * objects and restores each one's expiry from storage; activateSkill then finds a skill with a
 * linear scan and activates it.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.ArrayList;

public class SkillsTracker {
    public static Skill damageBoostSkill;
    public static Skill infiniteAmmoSkill;
    public static Skill doubleJumpSkill;
    public static Skill ninjaJumpSkill;

    public static Skill doubleCashSkill;


    /**
     * all skills available in game
     */
    public static  ArrayList<Skill> allSkills;

    /**
     * An unknown id gives null from getSkillById, and the activate call then throws.
     */
    public  static void activateSkill(String skillId,float duartionHrs)
    {
        Skill skill = getSkillById(skillId);

        skill.activate( duartionHrs);
    }

    /**
     * returns skill instance corresponding to given skillId
     * @param skillId
     */
    public static Skill getSkillById(String skillId){

        for (int i = 0; i < allSkills.size(); i++) {
            if(allSkills.get(i).skillId.equals(skillId)) {
                return allSkills.get(i);
            }
        }
        return null;
    }

    /**
     * returns all skills in game
     */
    public static  ArrayList<Skill> getAllSkills(){

        return allSkills;
    }

    /**
     * initializes all skills
     */
    public static  void initSkills()
    {
        // Each call replaces every instance, so state held only in memory is lost; expiries
        // written to storage by activate survive.
        infiniteAmmoSkill=new Skill("infiniteAmmo");
        damageBoostSkill=new Skill("damageBoost25");
        doubleJumpSkill = new Skill("doubleJump");
        doubleCashSkill = new Skill("doubleCash");
        ninjaJumpSkill = new Skill("ninjaJump");

        allSkills=new ArrayList<>();

        allSkills.add(infiniteAmmoSkill);
        allSkills.add(damageBoostSkill);
        allSkills.add(doubleJumpSkill);
        allSkills.add(doubleCashSkill);
        allSkills.add(ninjaJumpSkill);

    }

    /**
     * True only for the ids created in initSkills: infiniteAmmo, damageBoost25, doubleJump,
     * doubleCash and ninjaJump.
     */
    public static boolean hasSkill(String skillId){
        return getSkillById(skillId) != null;
    }

    /**
     * initializes all the available skill and then loads their state from storage
     */
    public static void loadSkills(){
        initSkills();

        for (int i = 0; i < allSkills.size(); i++) {

            allSkills.get(i).loadState();
        }
    }
}
