package com.solsatra.android.GAND.GloftASCR.ML;

public class Actor implements LayoutConstants {
    public static Graphics   graphics;
    public Enemy      attachedSprite;
    public Enemy      partner;
    public int        offsetX;
    public int        offsetY;
    public int        animFrame;
    public int        actionFlag;
    public boolean      boundsDirty;

    private int       savedIndex;
    
    
    public int        posX;
    public int        posY;
    public int        type;
    public boolean      facingLeft;
    public int        flags;
    public int        aiMode;
    public int        statusFlags;
    public int        ammo;
    public int        altTargetIndex;
    public int        mode2;
    public int        counter;
    
    public int        velX;
    public int        damageTimer;
    public int        velY;
    public int[]      bounds;
    public int[]      hitBounds;
    public static int         climbCounter;
    public static Enemy       focus;
    static boolean actionPressed;
    public static int         cellNearFoot;
    public static int         aheadLeft;
    public static int         aheadRight;
    static int        startX;
    static int        rightX;
    static int        iconSize       =12;
    static int        cellSizeAlt    =72;
    static int        fallReach      =28;
    static int        sizeH          =28;
    public static Enemy       activePlayer=null;
    static Enemy[]    candidates     =new Enemy[32];
    static boolean      actionDone=false;
    static boolean      resetPending  =false;
    static {
        // Both positions hang off half of screenHeight. With 320, startX is 130 and rightX is 205.
        Actor.startX =Actor.screenHeight/2-30;
        Actor.rightX=Actor.screenHeight/2+45;
    }

    /**
     * -1 matches no case, so updates do nothing until a state is set.
     */
    public int       state=-1;

    /** Update interaction state. */
    protected void updateState2(Enemy enem) {
        // Local copy of actionPressed. Case 36 may force it to true, which then triggers the input
        // lock below without touching the shared flag.
        boolean b2=actionPressed;
        if(resetPending){
            actionDone=false;
            resetPending=false;
        }else{
        if(!actionDone){
            switch(this.state) {
            	
            case 31:
            	// Runs only while animFrame is 0 and actionFlag is 0.
            	if(this.animFrame == 0 && this.actionFlag == 0) {
                    this.getBox();
                    this.applyBounds(this.bounds, false);
                }
            	
            	// Grid cells are 24 units. If the tile under the box top has a value above 12, the
            	// top is raised one cell, so a top of 100 in row 4 becomes 76.
            	if(Kana.tileAt(this.posX/24, this.bounds[1]/24 ) >12 )
            	{
            		bounds[1] -=24;
            	}
                
            	if(overlaps(Kana.player.bounds, this.bounds)) {
            		setState(32);
            		// Case 32 counts this down by one per call. It leaves once the value is
            		// negative and the actor is at grid center.
            		this.damageTimer = counter; 
                }
        		break;
            case 32:
            	this.damageTimer--;
            	if(this.damageTimer <0)
            	{
            		if(this.atGridCenter())
            		{
                		this.setState(33);
            		}
            	}
            	break;
            case 33:
            	if(this.animFrame == 1 && this.actionFlag == 0) {

            		this.applyBounds(this.bounds,true);
            		
            	}
            	if(this.atGridCenter())
            	{
            		Kana.despawn(enem);
            	}
            	break;
            case 34:
                moveStep(true);
                // With ammo 0, only cell 20 ahead in the facing direction releases the player.
                // With ammo, cell 2 also counts. A press is needed either way.
                if((Kana.player.ammo==0?(facingLeft?aheadLeft==20:aheadRight==20):(facingLeft?(aheadLeft==2||aheadLeft==20):(aheadRight==2||aheadRight==20))) && b2) {
                    Kana.player.statusFlags&=0xffffff7f;
                    if(Kana.player.ammo!=0){
                        Kana.player.ammo=0;
                        Kana.player.setState(124);
                    }
                    Kana.player.attachTo(null);
                    Kana.playSound(11);
                    setState(37);
                    velY=velX=0;
                }
                break;
            case 35:
                moveStep(true);
                if(cellNearFoot==20) {
                    // Converts vertical speed into horizontal speed in the facing direction. velX
                    // 512 and velY 256 facing right give velX 768 and velY 0.
                    velX+=(facingLeft?-velY:velY);
                    velY=0;
                    if(b2)
                        setState(34);
                    // Runs whether or not the button is pressed.
                    Kana.player.setState(89);
                    break;
                }
                
                if(b2) {
                    // Pushes by 512 toward the facing side until speed passes 2560 (10<<8), after
                    // which the push stops. offsetY works the same way with 256.
                    if(facingLeft) offsetX=(velX<-2560?0:-512);else offsetX=(velX>2560?0:512);
                    if(velY>2560)offsetY=0;else offsetY=256;
                }
                break;
            case 36:
                velY=velX=0;
                if(b2 && !(canStep() && velX!=0)) {
                    setState(35);
                    velX=(facingLeft?-512:512);
                    velY=256;
                    Kana.player.setState(33);
                    break;
                }
                if(isHazardType(Kana.player.state)||Kana.player.state==7){
                    if (overlaps(bounds, Kana.player.bounds)&&partner==null){
                        Kana.player.statusFlags|=0x00000080;
                        Kana.player.attachTo(enem);
                        // Forcing b2 makes the lock at the end of the method run this call, since
                        // state 36 is within 34..37, even without a press.
                        b2=true;
                    }
                }
                break;
            case 37:
                if(atGridCenter()){
                    Kana.despawn(enem);
                }
                break;
            case 38: 
            	if(Kana.player.state ==58)
            	{
            		Kana.player.attachTo(null);
            		// This break ends the case, so checkFall and the pinning below are skipped for
            		// this call.
            		Kana.player.drop();
            		
            			break;
            	}
            	if(overlaps(bounds, Kana.player.bounds))
            	{
            		// True when the two facings differ and the player is to the right of this
            		// actor.
            		if(((!facingLeft&&Kana.player.facingLeft)||(facingLeft&&!Kana.player.facingLeft))
            				&& Kana.player.posX - posX > 0)
            		{
            			Kana.player.setState(133);
            		}
            		else
            		{
            			// && binds before ||, so a hazard state alone is enough, regardless of key
            			// or position.
            			if(Kana.isKeyDown(16388)&&Kana.player.posX - posX <= 0 ||isHazardType(Kana.player.state))
            			{
            				Kana.player.posX = bounds[0];
            				Kana.player.facingLeft = false;
            				Kana.player.setState(135);
            			}
            		}
            		Kana.player.velY  = Kana.player.offsetX = Kana.player.offsetY = Kana.player.velX = 0;
            	}
            	if(Kana.player.state == 133)
            	{
                    Kana.player.posX = facingLeft?bounds[0]:bounds[2];
                    Kana.player.posY = posY;
           		 	Kana.player.snapTo(8, facingLeft, posX, posY);
            	}
            	else
            		Kana.player.drop();
            	
            	if(enem.hasInput(0x00010020)) {
            		Kana.player.attachTo(enem);
            		Kana.player.drop();
            		Kana.player.setState(134);
            		setState(39);
            	}
            	checkFall();
            	break;
            case 39:
                // Moves against the facing direction: facingLeft gives +3840.
                velX=(facingLeft?3840:-3840);
                if(enem.hitWall()) {
                    velY=0;
                    velX=0;
                    setState(40);
                    Kana.playSound(11);
                }

                break;
            case 40:
                if(atGridCenter()) {
                    Kana.pendingTransfer=true;
                    Kana.pendingActor=Kana.player;
                    Kana.player.partner=null;
                    setState(41);
                }
                break;
            case 71:
                if(atGridCenter())
                    setState(69);
                break;
            case 72:
                // ammo doubles as the index of the actor to link with, and -1 means none. The same
                // rule applies to altTargetIndex in case 98.
                if(partner==null && this.ammo!=-1 )
                    attachTo(Kana.findActor(this.ammo));
                if(canLink()) {
                    if(overlaps(bounds, Kana.player.hitBounds)) {
                        Kana.player.setAnimation(2);
                        // climbCounter is static and shared by every Actor. It starts at 15, and
                        // case 73 falls back to 72 once it is 0 or less.
                        climbCounter=0;
                        climbCounter+=0xF;
                        Kana.playSound(13);
                        setState(73);
                        if(partner!=null)
                            partner.setState(70);
                    }
                }
                break;
            case 73:
                // A hit is checked before the timeout, so both happening on the same call leads to
                // 74.
                if(enem.wasHit()){
                    if(Kana.hasFlag(4)){
                        Kana.clearFlag(4);
                        Kana.playSound(9);
                    }
                    climbCounter=0;
                    setState(74);
                    if(partner!=null)
                        partner.setState(71);
                } else 
                if(climbCounter<=0) {
                    setState(72);
                    if(partner!=null)
                        partner.setState(69);
                }
                break;
            case 74:
                for(int i=0;i<Kana.actorCount;++i){
                    if(Kana.actors[i].type==4&&Kana.actors[i].state==87){
                        if(overlaps(bounds, Kana.actors[i].bounds)){
                            setState(85);
                            // This break leaves only the loop. If the actor is also at grid
                            // center, the atGridCenter check below overwrites state 85 with 75.
                            break;
                        }
                    }
                }
                if(atGridCenter()) {
                    // savedIndex holds counter so case 75 can count it down and restore it. With
                    // counter 3, case 75 tests 3, 2, 1 and 0, and moves to 76 on the 4th call with
                    // counter back at 3.
                    savedIndex=this.counter;
                    setState(75);
                }
                break;
            case 75:
                if((counter--)<=0){
                    counter=this.savedIndex;
                    setState(76);
                }
                break;
            case 76:
                for(int i=0;i<Kana.actorCount;++i){
                    if(Kana.actors[i].type==3&&Kana.actors[i].state==0){
                        if(overlaps(bounds, Kana.actors[i].bounds)){
                            // As in case 74, the grid-center check after the loop can replace 77
                            // with 72.
                            setState(77);
                            break;
                        }
                    }
                }
                if(atGridCenter()) setState(72);
                break;
            case 77:
                for(int i=0;i<Kana.actorCount;++i){
                    if(Kana.actors[i].type==3&&Kana.actors[i].state==0){
                        if(!overlaps(bounds, Kana.actors[i].bounds)){
                            // Moves to 78 when at least one type-3 actor in state 0 lies outside
                            // the box. With no such actor present, it stays in 77.
                            setState(78);
                        }
                    }
                }
                break;
            case 78:
                if(atGridCenter()) setState(72);
                break;
            case 80:
                flags|=0x10;
                if(partner==null && this.ammo!=-1   )
                    attachTo(Kana.findActor(this.ammo));
                // mode2 swaps which partner state starts each leg, so mode2 == 1 runs 80→81→82→84
                // and the other mode runs 80→81→82→83→84.
                if(mode2==1){
                    if(partner!=null&&partner.type==4&& partner.state==72)
                        setState(81);
                } else {
                    if(partner!=null&&partner.type==4&&partner.state==75)
                        setState(81);
                }
                if(overlaps(Kana.player.bounds, hitBounds)) {
                    offsetY=0;
                    velY=0;
                    Kana.player.setState(58);
                    // This return, like every return inside the switch, skips the input lock and
                    // the clearing of actionDone and resetPending at the end of the method, so
                    // both flags keep their values into the next call.
                    return;
                }
                break;
            case 81:
                if(atGridCenter())
                    setState(82);
                break;
            case 82:
                flags|=0x10;
                if(mode2==1&&partner==null&& this.ammo!=-1  )
                    attachTo(Kana.findActor(this.ammo));
                if(mode2==1){
                    if(partner!=null&&partner.type==4&& partner.state==75)
                        setState(84);
                } else {
                    if(partner!=null&&partner.type==4&&partner.state==72)
                        setState(83);
                }
                if(overlaps(Kana.player.bounds, hitBounds)) {
                    offsetY=0;
                    velY=0;
                    Kana.player.setState(58);
                    return;
                }
                break;
            case 83:
                if(atGridCenter())
                    setState(84);
                break;
            case 84:
                if(atGridCenter())
                    setState(80);
                for(int i=0;i<Kana.actorCount;++i){
                    // Only the first overlapping type-7 actor not already in 23 is switched to 22.
                    if(Kana.actors[i].type==7&&Kana.actors[i].state!=23&&overlaps(bounds, Kana.actors[i].bounds)){
                        Kana.actors[i].setState(22);
                        return;
                    }
                }
                break;
            case 85:
                for(int i=0;i<Kana.actorCount;++i){
                    if(Kana.actors[i].type==4&&Kana.actors[i].state==88&& overlaps(bounds, Kana.actors[i].bounds)){
                        setState(86);
                    }
                }
                break;
            case 86:
                if(atGridCenter()) {
                    savedIndex=this.counter;
                    setState(75);
                }
                break;
            case 88:
            	if(this.atGridCenter()) {
                    Kana.despawn(enem);
                }
            	break;
            case 94:
            	// Case 96 creates sprites with aiMode-1, which is 101 once this has run.
            	aiMode=102;
                if(partner!=null&& partner.type==3&&partner.state==24)
                    setState(95);
            	if(partner==null)
            		if(this.atGridCenter())
            			setState(95);
            	break;
            case 95:
            	{
                    getBox();
            		if(this.overlaps(Kana.player.bounds, this.hitBounds)) {
                        offsetY=0;
                        velY=0;
                        Kana.player.setState(58);
                        return;
                    }
                    if(Kana.player.partner!=null && Kana.player.partner.type==3 &&
                    		(Kana.player.partner.state==0 || Kana.player.partner.state==23 ) && overlaps(bounds, Kana.player.partner.bounds))
                    {
                    	setState(96);
                    	return;
                    }
                    for(int i=0;i<Kana.actorCount;++i){
                        if(Kana.actors[i].type==3&&(Kana.actors[i].state==0||Kana.actors[i].state==23)){
                        	if(overlaps(bounds, Kana.actors[i].bounds)) {
                        		setState(96);
                                return;
                            }
                        }
                    }
                    if(this.atGridCenter())
                    	setState(98);
            	}
                break;
            case 96:
            {
            	if(this.overlaps(bounds, Kana.player.bounds)) Kana.player.setState(58);
            	// b stays true only if neither the player's partner nor any type-3 actor overlaps.
            	// Only then does the state move to 97.
            	boolean b= true;
            	if(Kana.player.partner!=null && Kana.player.partner.type==3 &&
                		(Kana.player.partner.state==23 || Kana.player.partner.state==0) && overlaps(bounds, Kana.player.partner.bounds))
            	{
            		if((Kana.player.state ==39 || Kana.player.state ==86))
            		{
            			if(Kana.player.attachedSprite == null)
            			{
            				Kana.player.addSprite(8,7,16,aiMode-1);
            			}
            			Kana.player.attachedSprite.posX  = Kana.player.partner.posX;
            			Kana.player.attachedSprite.posY  = Kana.player.partner.posY;
            		}
            		else
            		{
            			Kana.player.drop();
            		}
            		b =false;
            	}
            	else	
            		Kana.player.drop();
            	for(int i=0;i<Kana.actorCount;++i){
                    if(Kana.actors[i].type==3 && (Kana.actors[i].state==23 || Kana.actors[i].state==0)){
                    	if(overlaps(bounds, Kana.actors[i].bounds)) {
                    		Kana.actors[i].flags |= 0x10;
                    		if(Kana.actors[i].state == 23)
                    		{
                    			if(Kana.actors[i].attachedSprite == null)
                    			{
                    				Kana.actors[i].addSprite(8,7,16,aiMode-1);
                    			}	
                    			Kana.actors[i].attachedSprite.posX  = Kana.actors[i].posX;
                    			Kana.actors[i].attachedSprite.posY  = Kana.actors[i].posY;
                    		}
                    		else
                    		{
                    			Kana.actors[i].attachedSprite = null;
                    		}
                    		b= false;
                    	}
                    	else
                    		Kana.actors[i].flags &= ~0x10;
                    	Kana.actors[i].attachedSprite = null;
                    }
                }
            	
                if(b) setState(97);
                break;
            }
            case 97:
            {
            	
            	this.getBox();
            	if(this.overlaps(Kana.player.bounds, this.hitBounds)) {
                    offsetY=0;
                    velY=0;
                    Kana.player.setState(58);
                    return;
                }
            	if(Kana.player.partner!=null && Kana.player.partner.type==3&&
                		(Kana.player.partner.state==0 || Kana.player.partner.state==23 ) && overlaps(bounds, Kana.player.partner.bounds))
            	{
            		setState(96);
            		return;
            	}
                for(int i=0;i<Kana.actorCount;++i){
                    if(Kana.actors[i].type==3&&(Kana.actors[i].state==0||Kana.actors[i].state==23)){
                    	if(overlaps(bounds, Kana.actors[i].bounds)) {
                    		setState(96);
                            return;
                        }
                    }
                }
            	
            	if(this.atGridCenter())
            		setState(99);
            	break;
            }
            case 98:
                this.getBox();
                if(this.altTargetIndex!=-1&& partner==null)
                    attachTo(Kana.findActor(this.altTargetIndex));
                if(partner!=null&& partner.type==3&&partner.state==25)
                    setState(99);
                if(overlaps(Kana.player.bounds, hitBounds)) {
                    offsetY=0;
                    velY=0;
                    Kana.player.setState(58);
                    return;
                }else
                for(int i=0;i<Kana.actorCount;++i){
                    if(Kana.actors[i].type==3&&(Kana.actors[i].state==0||Kana.actors[i].state==23)){
                    	if(overlaps(bounds, Kana.actors[i].bounds)) {
                    		Kana.actors[i].setState(0);
                            Kana.player.velX= Kana.actors[i].velX=0;
                            
                            // push the stone out to the nearer side of this actor
                            if(Kana.actors[i].posX <= posX )
                            {
                            	// Shifts the stone by the overlap plus one so it clears this
                            	// actor's box. A stone right edge of 110 against a left edge of
                            	// 100 moves it by -11.
                            	Kana.actors[i].posX += bounds[0] - Kana.actors[i].bounds[2]-1;
                            }else
                            if(Kana.actors[i].posX > posX)
                            {
                            	Kana.actors[i].posX += bounds[2] - Kana.actors[i].bounds[0]+1;
                            }
                            return;
                        }
                    }
                }
                // With a partner attached, the only way out of 98 is the partner reaching state
                // 25.
                if(partner==null)
                if(this.atGridCenter())
                	setState(99);
                break;
            case 99:
            {
                getBox();
                if(overlaps(Kana.player.bounds, hitBounds)) {
                    offsetY=0;
                    velY=0;
                    Kana.player.setState(58);
                    return;
                }
                
                if(Kana.player.partner!=null && Kana.player.partner.type==3 &&
                		(Kana.player.partner.state==0 || Kana.player.partner.state==23 ) &&
                		overlaps(bounds, Kana.player.partner.bounds))
                {
                	setState(96);
                	return;
                }
                
                for(int i=0;i<Kana.actorCount;++i){
                    if(Kana.actors[i].type==3&&(Kana.actors[i].state==0||Kana.actors[i].state==23)){
                    	if(overlaps(bounds, Kana.actors[i].bounds)) {
                            setState(96);
                            return;
                        }
                    }
                }
                if(this.atGridCenter())
                	setState(94);
            }
            break;
            case 102:
            	this.getBox();
            	this.applyBounds(bounds, true);
            	if(this.atGridCenter())
            	{
            		Kana.despawn(enem);
            	}
            	break;
            }
        }


        // The input lock and the player bounds refresh happen only while the button is held in
        // states 34..37.
        if(b2&&(state>=34 && state<=37)){
        	enem.lockInput();
        	Kana.player.boundsDirty=true;
        }

        // Both flags last at most one call. A true value set between calls skips the switch, or
        // the whole pass for resetPending, on the next call only.
        actionDone=false;
        resetPending=false;
        }
    }



    protected void selectTarget(int x , int orginY) {
    	int i6, x2=(LayoutConstants.contentWidth<<8),bvx = 0, bvy = 0,bdst=0,tdst;
    	// pick the closest interactable target
        for(int j = 0; j < 32; j++)
       		candidates[j] = null;

         i6 = 0;
         Enemy e;
         for(int i2 = 0; i2 < Kana.actorCount; i2++){
        	e =Kana.actors[i2] ;
        	if(e!=null )
        	{
        		if((e.type == 3 && e.state == 8 && Kana.distance(e.posX - Kana.player.posX, e.posY - Kana.player.posY) < 280 || e.type == 22 && (e.state == 5 || e.state == 6)) && 
    			Kana.player.statusFlags <= 2 && Kana.player.isBehind(e) && (posY > e.posY) || 
    			e.type == 11 && (e.state == 3 || e.state == 2) && Math.abs(e.posY - Kana.player.posY) / 24 < 2 && 
    			Kana.distance(e.posX -  Kana.player.posX, e.posY - Kana.player.posY) < 280 && e.altTargetIndex == 2)
        		{
        			if(Kana.player.isBehind(e) && Kana.player.statusFlags <= 2)
        			{
        				candidates[i6] = e;
        				i6++;
        			}
        		}
        	}
        }

        // Starting distance is the full content diagonal in the <<8 scale, so only targets nearer
        // than that can be picked.
        bdst=Kana.distance(x2, (LayoutConstants.contentHeight<<8));
        for(int k1 = 0; k1 < 32 && candidates[k1] != null; k1++){
        	candidates[k1].getBox();
        	
        	// + binds before <<, so this is the box midpoint shifted by 8. For bounds 0..48, 48<<7
        	// is 6144, which is 24<<8. x and orginY must use the same scale.
        	bvx = (candidates[k1].bounds[0] + candidates[k1].bounds[2] << 7) - x;
            bvy = (candidates[k1].bounds[1] + candidates[k1].bounds[3] << 7) - orginY;
        	
            tdst=Kana.distance(bvx, bvy);
            // non-stone targets win over stones; otherwise the nearest wins
            if(!(tdst<bdst || candidates[k1].type!=3 && activePlayer!=null && activePlayer.type==3) || candidates[k1].type==3 && activePlayer!=null && activePlayer.type!=3)
                continue;
        	
        	activePlayer = candidates[k1];
            
            focus= activePlayer ;
            bdst = tdst;
        }
        // A type 22 pick is dropped, along with focus, unless the player's state passes
        // isPassableType.
        if(activePlayer!=null && activePlayer.type==22){
            if(!isPassableType(Kana.player.state)){
                activePlayer=null;
                focus=null;
            }
        }
    }
    
};
