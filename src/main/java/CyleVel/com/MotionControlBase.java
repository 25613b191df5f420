/*
 * Tracks pointer gestures per input channel. GenerateNewMotionPath opens a MotionVector for a
 * channel on press, and AddMoveEvent updates it on move. AddUpEvent finalizes it, parks a vector
 * in m_Post for later queries and removes the channel from the shared table. Each vector measures
 * its distance and angle from a start point, gets sector information from the shared vector
 * processor, and takes a coarse direction from the tangent of its displacement. A single instance
 * is built reflectively through CreateInstance, whose flag is what lets the protected constructor
 * run.
 */
package CyleVel.com;

import CyleVel.com.interactions.Point2D;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * The motion table and the last-finished record are static, so every instance and every caller
 * share the same set of active channels.
 */
public class MotionControlBase implements IMotionEventProvider {
	/**
	 * Holds the channel and vector set by the latest up event; queryMotion falls back to it and
	 * ForgetLast clears it. AddUpEvent writes its fields, so it must be non-null before any up
	 * event.
	 */
	protected static PostProcessingRemain m_Post;
	/**
	 * 按下，抬起事件，建立 开始索引channel-->成对 ，采集点
	 * key==channel index value=MotionVector;
	 */	
    protected static Hashtable<Integer,MotionVector> m_MotionSources = new Hashtable<Integer, MotionVector>();
	public static class MotionControlBaseInstance
	{
		MotionControlBase m_Instance;
	}
	/**
	 * Holder for the single instance; it stays null until CreateInstance succeeds, and both
	 * getInstance and accessInstance return its content.
	 */
	static MotionControlBaseInstance  sm_TheInstance=new MotionControlBaseInstance();
	static Class sm_Required = MotionControlBase.class;
	static VectorProcessorContainer sm_VectorProcessor=new VectorProcessorContainer();
	static int sm_MinSigMotion=3;
	/**
	 * CreateInstance raises this before reflective construction; while it is false the constructor
	 * throws MotionControl_IllegalGeneration.
	 */
	private static boolean sm_bLegalWay=false;
	Method m_Dispatch;
	Object m_Dispatcher;
	String sStage="";
	protected double m_dThreshold=5.0;
	int[] m_Loc=new int[2];
	Object[] m_args=new Object[1];
	
	public static int activeSources()
	{
		return m_MotionSources.size();
	}
    
	public static MotionControlBase getInstance()
	{
		return sm_TheInstance.m_Instance;
	}
	
	public static void ForgetLast(){
		m_Post=null;
	}
	/**
	 * Looks up the active vector first. Only when the channel has none does it return the vector
	 * kept from the latest up event, and only if that event was on the same channel; otherwise the
	 * result is null.
	 */
	public static MotionVector queryMotion(int iChannel){
		MotionVector v = m_MotionSources.get(iChannel);
		if(v==null){
			if(m_Post !=null && m_Post.m_iChannel==iChannel){
				v=m_Post.m_Vector;
			}
		}
		return v;
	}
	
	/**
	 * Marks the vector as moving and updates its counters: updates and move count grow by one, and
	 * attached count and freeze ticks restart at zero. The position is written into the existing
	 * recent point object, and the vector becomes the one getRecentMotionVector returns.
	 */
	protected  MotionVector SelectByMotionDistance(MotionVector res,double x,double y)
	{
		if(CoreFacade.DEBUG_PRINT.DEBUG_MOTION) CLog.log("debug.motion","Updates++");
		res.m_iMotionCode=MotionCodes.iMove;
		
		res.m_iAttachedCount=0;
		res.m_iUpdates++;
		res.m_iMoveCount++;
		res.m_iFreezenTicks=0;
		res.m_RecentPoint.x=x;
		res.m_RecentPoint.y=y;
		if(CoreFacade.DEBUG_PRINT.DEBUG_MOTION) CLog.log("debug.motion",CoreFacade.DEBUG_PRINT.Format("MotionVector.ControlLastMove res.m_iMoveCout %d ",res.m_iMoveCount));
		sm_RecentMotionVector = res;
		return res;
	}

	class EngineOperation
	{
		char[][] m_arrDetails;
		int iKey=-1;
	}
	
	public static class MotionCodes
	{
		public static final int iPress=-1;
		public static final int iMove=0;
		public static final int iUp=1;
		/**
		 * invalid is -256, outside the other codes; every new vector carries it until setAction
		 * runs.
		 */
		public static final int invalid=-1<<8;		
	}
	
	protected static  MotionVector sm_RecentMotionVector;
	
	/** Instances may only be created through CreateInstance */
	protected MotionControlBase() throws MotionControl_IllegalGeneration
	{
		// Any construction outside CreateInstance fails here, including subclasses whose
		// constructors call this one.
		if(!sm_bLegalWay) throw new MotionControl_IllegalGeneration();
	}
	protected int m_iLastAction=-1;

	protected	boolean IsUp(int iAction){
		// Only the low byte is compared, so bits above it do not change the result: 0x106 reduces
		// to 6 and counts as an up.
		iAction&=0xff;
		// up, cancel, pointer up
		return iAction==1 || iAction==3
		|| iAction==6;
	}
	
	protected	boolean IsDown(int iAction){
		// The same low-byte masking applies: 0x105 reduces to 5 and counts as a down.
		iAction&=0xff;
		// down, pointer down
		return iAction==0 || iAction==5;
	}
	
	public class PostProcessingRemain{
		public int m_iChannel=-1;
		public MotionVector m_Vector;	
	} 
 
	protected int m_iRecentChannel=-1;
	/**
	 * Opens a path only for a channel with no active vector; a second press on an active channel
	 * returns null and leaves the existing vector untouched. The new vector starts with zero
	 * distance, the press code and event 0, and is stored under the channel key.
	 */
	@Override
	public MotionVector GenerateNewMotionPath(Point2D pt,int iChannel)
	{
		MotionVector v=null;
		if(m_MotionSources.containsKey(iChannel))
			return v;
		v = new MotionVector((int)pt.x,(int)pt.y,iChannel);
		v.dist=0;
		v.rel_dist=0;
		v.iChannel=iChannel;
		v.m_RecentPoint=pt.copy();
		v.m_StartPoint=pt.copy();
		
		v.m_iMotionCode = MotionCodes.iPress;
		v.setAction(MotionCodes.iPress);
		v.m_lTimeStamp = System.currentTimeMillis();
		m_MotionSources.put(iChannel, v);
		return v;
	}
	
	double m_dUpperBound=10000;
	protected int[] m_iShift = {0,0};
	
	
	public void setUpperBound(double d){
		// Clamps to at most 200: setUpperBound(500) stores 200 and setUpperBound(150) stores 150.
		// Until it is called the bound is 10000.
		m_dUpperBound=d>200?200:d;
	}
	
	
	
	void ComputeAngle(MotionVector v,double dx,double dy){
		// The added 0.5 keeps the divisor positive at zero distance. Example: dx=3, dy=4, dist=5
		// gives acos(3/5.5)≈0.994, and since dy>0 the result becomes 2π−0.994≈5.289, so positive
		// dy maps into [π, 2π].
		double dst = v.dist;
		double fAng= Math.acos(dx/(0.5+dst));
		if(dy>0) fAng=Math.PI*2-fAng;
		v.m_dLastAngle=fAng;
	}

	
 	
	/**
	 * Moves the vector without recomputing distance, angle or sector; only counters, code and
	 * recent position change.
	 */
	public void MoveTo(MotionVector v,Point2D dest){
		v.m_iMotionCode=MotionCodes.iMove;
		 MotionVector vector = SelectByMotionDistance(v,dest.x,dest.y);
		 if(vector!=null){
			 vector.m_RecentPoint.x=dest.x;
			 vector.m_RecentPoint.y=dest.y;
		 }
	}
	
	public void MoveFrom(MotionVector v,Point2D src){}
	
	void UpdateVector(MotionVector v,double x,double y){
		// Distance and angle are measured from the start point, not the previous point. The radius
		// is handed to the shared processor before the sector lookup with the new angle and
		// distance.
		double dx=x- v.m_StartPoint.x;
		double dy=y- v.m_StartPoint.y;
		double d=dx*dx+dy*dy;
		v.dist = Math.sqrt(d);
		ComputeAngle(v,dx,dy);
		sm_VectorProcessor.m_IVectorProcess.setRadius(v.dist);
		v.m_SectorInfo= sm_VectorProcessor.m_IVectorProcess.getSectorInfo(v.m_dLastAngle,v.dist);	 

	}
	
	/** UP event
	 * 
	 * @param x
	 * @param y
	 * @return true if the distance from the recent point lies within [1.5; upper bound]
	 */
	protected boolean ControlLastMove(MotionVector v, double x, double y) {
		// rel_dist is the step from the previous recent point to (x, y), while UpdateVector then
		// overwrites dist with the distance from the start point. Example: recent (10,10) and an
		// up at (11,11) give about 1.41, below 1.5, so the result is false and m_iUpdates drops to
		// 0.
		double d= (v.m_RecentPoint.x-x) *(v.m_RecentPoint.x-x)
				+(v.m_RecentPoint.y-y) *(v.m_RecentPoint.y-y) ;
		d=Math.sqrt(d);
		v.rel_dist=d;
		int iAction = v.getActionResume();
		if(iAction== MotionCodes.iUp) CLog.log("debug.sector1", CoreFacade.DEBUG_PRINT.Format("v.m_RecentPoint=[%f %f]  start [%f %f ] recent[%f,%f] %f",
				v.m_RecentPoint.x,v.m_RecentPoint.y,v.m_StartPoint.x,v.m_StartPoint.y,x,y,d));
		boolean z = d>=1.5 && d <= m_dUpperBound;
		UpdateVector(v,x,y);
		if(!z) {	
			v.m_iUpdates=0;
			if(CoreFacade.DEBUG_PRINT.DEBUG_MOTION) CLog.log("debug.motion","Updates==0");
		}

		if(v.rel_dist>200 && CoreFacade.DEBUG_PRINT.DEBUG_MOTION ) CLog.log("debug.motion",CoreFacade.DEBUG_PRINT.Format("MotionVe if(CoreFacade.DEBUG_PRINT.DEBUG_MOTION) CLog.logControlLastMove rel_dst=%f v.m_StartPoint=[%f %f] recent[%f,%f] shift[%d,%d]",
				v.rel_dist,v.m_StartPoint.x,v.m_StartPoint.y,x,y,m_iShift[0],m_iShift[1]));
		return z;
	}
	
	public static MotionControlBase accessInstance(){
		return sm_TheInstance.m_Instance;
	}
	
	/**
	 * Creates the instance once. The first call scans the given class for a parameterless
	 * constructor, makes it accessible even if it is protected or private, and invokes it. Later
	 * calls return the existing instance whatever class is passed. Failures, including a class
	 * without such a constructor, are logged and leave the instance null.
	 */
	static MotionControlBase CreateInstance(Class cControl)
	{
		if(sm_TheInstance.m_Instance == null){
			try {
				sm_bLegalWay=true;
				Constructor[] ctors = cControl.getDeclaredConstructors();		 
				Constructor ctor = null;
				for(int i=0; i<ctors.length; i++)
				{
					ctor = ctors[i];
					Class [] params = ctor.getParameterTypes();
					if(params==null || params.length==0){
						ctor.setAccessible(true);
						break;
					}
					ctor=null;
				}			
				sm_TheInstance.m_Instance=(MotionControlBase)ctor.newInstance();		
			}
			catch(Exception e){
				try {
					CLog.log("debug.exception","749 Message = "+e.getMessage());

					CLog.log("debug.motion", e.getMessage());
				}
				catch(Exception x)
				{
					CLog.log("debug.exception","750 Message = "+x.getMessage());

					CLog.log("debug.motion", x.getMessage());
				}
			}
		}
		
		
		return sm_TheInstance.m_Instance;
	}
	
	public Object getUIAttachment(int id){
		Object o=null;
		
		 try{
			 	// Returns null for a channel with no active vector, and also when no UI object is
			 	// attached.
			 	if(!m_MotionSources.containsKey(id)){ return o;}			
				MotionVector res = m_MotionSources.get(id);
				o= res.m_oAttachedUI;
		 }
		 catch(Exception x)
		 {
			 CLog.log("debug.exception","751 Message = "+x.getMessage());

			 o=null;
		 }
		 
		return o;
		
	}
	
	protected static void doStartDistance(MotionVector res,double iX,double iY)
	{
		// The tangent and direction are refreshed only past 3 units, so small jitter keeps the
		// previous direction. At that distance both offsets cannot be zero, so m_tg is finite or
		// infinite but never NaN. Example: start (0,0) and point (4,−6) give rX=−4, rY=6,
		// dist≈7.21 and m_tg=−1.5.
		double rX  = res.m_StartPoint.x-iX;
		double rY=  res.m_StartPoint.y-iY;
		
		res.dist = Math.sqrt(rX*rX+rY*rY);
		if(res.dist>3){
			res.m_tg=rY/rX;res.computeDirection();
		}
	}	

	public void SetThreshold(double d){
		m_dThreshold=d;
	}
	int getRecentChannel(){
		return m_iRecentChannel;
	}

	/**
	 * Updates an active channel on move and returns null for an unknown one. doStartDistance runs
	 * before the recent point is replaced, so computeDirection compares the start point with the
	 * previous event's position. Afterwards the vector's recent point is the caller's pt object
	 * itself.
	 */
	@Override
	public MotionVector AddMoveEvent(int iChannel,Point2D pt) {	
		MotionVector v=null;
		if(! m_MotionSources.containsKey(iChannel))return v;		
		v = m_MotionSources.get(iChannel);
		doStartDistance(v,pt.x,pt.y);
		
		v=SelectByMotionDistance(v,pt.x,pt.y);
		 if(v==null) return v;
		
		v.iChannel=iChannel;
		v.m_RecentPoint=pt;
		v.m_iMotionCode = MotionCodes.iMove;
		v.setAction(MotionCodes.iMove);
		 v.m_lTimeStamp = System.currentTimeMillis();
		return v;
	}

 	
	/**
	 * Finalizes a channel: measures the last step and sets the up code and event 1. It then
	 * records the vector of m_iRecentChannel in m_Post and removes both that channel and iChannel
	 * from the table. The returned vector is no longer active, so later move or up calls for the
	 * channel return null until a new press.
	 */
	@Override
	public MotionVector AddUpEvent(int iChannel,Point2D pt) {
		MotionVector v=null;
		if(! m_MotionSources.containsKey(iChannel))return v;	
		
		v = m_MotionSources.get(iChannel);
		doStartDistance(v,pt.x,pt.y);		

		ControlLastMove(v,pt.x,pt.y);
		v.iChannel=iChannel;
		v.m_RecentPoint=pt;
		v.m_iMotionCode = MotionCodes.iUp;
		v.setAction(MotionCodes.iUp);
		v.m_lTimeStamp = System.currentTimeMillis();
		m_Post.m_iChannel=m_iRecentChannel;
		m_Post.m_Vector=m_MotionSources.get(m_iRecentChannel);
		m_MotionSources.remove(m_iRecentChannel);
		
		m_MotionSources.remove(iChannel);
		return v;
	}
	
	public int activePathsNumber(){
		return m_MotionSources.size();
	}
	
	public static MotionVector getRecentMotionVector(){
		return sm_RecentMotionVector;
	}	
	public class MotionControl_IllegalGeneration extends Exception 
	{
		protected MotionControl_IllegalGeneration() {
			super("the object cannot be generated way of direct call of new");
		}
		
	}	

	public static enum direction { nord,south,west,east,nord_east,nord_west,none}
	
	/**
	 * A single gesture path. m_StartPoint is the reference for distance and angle and can be moved
	 * by Restart or toState, while m_BirthPoint keeps the press position for Rebirth and Restore.
	 * m_iTempSector, when 0 or more, overrides the sector from the processor.
	 */
	public class MotionVector
	{
		 public int iEvent;
		 public Object m_oAttachedTag;
		 public Runnable m_DoOnMove;
		 protected int m_iMoveCount=0;
		 public int m_iUpdates=0;
		 public int m_iAttachedCount=0;
		 public int m_iManualCount=0;
		long m_lTimeStamp = System.currentTimeMillis();
		public  int m_iMotionCode=MotionCodes.invalid; 
		double dist=1,rel_dist=0; 
		public int iChannel=-1;
		direction m_direction=direction.none;
		Hashtable<String, Object> m_CustomTag= new Hashtable<String, Object>();
		public boolean m_bAvailable=true;
		private ScheduledJob m_DoOnUp=new MotionVector.ScheduledJob();
		
		 double m_dLastAngle=0;
		 boolean m_bInternalUse=false;
		 public int m_iFreezenTicks=0;
		 public Object m_oAttachedUI;
		 
		 protected long m_lStamp=0;
		private int m_iTempSector=-1;
		 private SectorInfo m_SectorInfo =new SectorInfo(0, 1, 0);
		
		 public double m_tg=0;
		 public boolean m_bCancelled=false;
		 protected Point2D m_StartPoint;
		 public Point2D m_RecentPoint;
		 
		 protected Object m_oCoreOperationInfo;		
		 protected Point2D m_BirthPoint;	 
		 
			
		public direction getGestureDirection()
		 {
			 return m_direction;
		 }
		
		public int getMoveCount(){
			return m_iMoveCount;
		}
		
		/**
		 * Saves a copy of the current start point under the given id
		 * @param LevelId
		 */
		public void RememberState(String LevelId){
			m_CustomTag.put(LevelId+".start",m_StartPoint.copy());
		}
		
		/**
		 * Restores the start point saved under the given id; if none is saved, the current one is saved first
		 * @param LevelId
		 */
		public void toState(String LevelId){
			Point2D start=(Point2D)m_CustomTag.get(LevelId+".start");
			if(start==null){
				start=m_StartPoint.copy();
				m_CustomTag.put(LevelId+".start",start);
			}
			m_StartPoint=start;
		}
		public void forceAddMove(){
			++m_iMoveCount;
		}
		
		public void forceAddMove(int i){
			if(i>=0) m_iMoveCount+=i;
		}
		
		
		
		public ScheduledJob getOnUpScheduler(){
			return m_DoOnUp;
		}
	 


		protected EngineOperation getEngineOperation(boolean bCreate){
			  // An operation object is created lazily, and only when bCreate is true; otherwise
			  // null is returned while none exists.
			  if(m_oCoreOperationInfo==null && bCreate)	m_oCoreOperationInfo=new EngineOperation();
			 return (EngineOperation)m_oCoreOperationInfo;
		}		

		public double getAngle(){
			return m_dLastAngle;
		}
		
		/**
		 * Measured from construction time (m_lStamp), unlike the velocity methods, which use the
		 * time of the latest event.
		 */
		public long ellapsed(){
			long lCurrent=System.currentTimeMillis();
			return lCurrent - m_lStamp;
		}

		public void forceSetSector(int iSector){
			m_iTempSector=iSector;
		}
		
		public int getCurrentSector(){
			// A forced sector from forceSetSector, roundSector or filterMotionIntentions wins; a
			// negative value means none is forced.
			return (m_iTempSector>=0)?m_iTempSector:m_SectorInfo.miBaseSector;
		}
		
		public int getSectorWeight(){
			return m_SectorInfo.m_iWeight;
		}
		public boolean isForce(){
			return m_iTempSector>=0;
		}

		public int getOwnSector(){
			return m_SectorInfo.miBaseSector;
		}		
		
		public int fullSector(){
			return (m_iTempSector>=0)?m_iTempSector:m_SectorInfo.miFullValue;
		}	
		public void Rebirth(){
			// Returns to the press position and clears distance, counters, sector and angle; the
			// move count and recent point are kept.
			m_StartPoint=m_BirthPoint.copy();
			dist=0;rel_dist=0;m_iUpdates=0;m_iAttachedCount=0;m_SectorInfo=new SectorInfo(0, 1, 0);m_dLastAngle=0;m_iFreezenTicks=0;
			if(CoreFacade.DEBUG_PRINT.DEBUG_MOTION) CLog.log("debug.motion","Updates==0:Rebirth");
		}		
		
		public void Restore(){
			m_StartPoint=m_BirthPoint.copy();
		}

		public void RecomputeForNewCenter(double d){
			// The local dist shadows the field, so the field keeps its value. The sector is
			// recomputed with the last stored angle and the start-to-recent distance, after the
			// radius and the center radius are set on the shared processor.
			double dist = (m_StartPoint.x-m_RecentPoint.x)*(m_StartPoint.x-m_RecentPoint.x)+(m_StartPoint.y-m_RecentPoint.y)*(m_StartPoint.y-m_RecentPoint.y);
			dist = Math.sqrt(dist);
			CLog.log("debug.motion.center", CoreFacade.DEBUG_PRINT.Format("Recompute for start={ %f %f }  end={%f %f} dist=%f", m_StartPoint.x,m_StartPoint.y,m_RecentPoint.x,m_RecentPoint.y,dist));
			sm_VectorProcessor.m_IVectorProcess.setRadius(dist);
			sm_VectorProcessor.m_IVectorProcess.setCenterRadius(d);			
			CLog.log("debug.motion.center",CoreFacade.DEBUG_PRINT.Format("Recompute for new %f",d));
			m_SectorInfo=sm_VectorProcessor.m_IVectorProcess.getSectorInfo(m_dLastAngle, dist);
 		
		}
		public void Restart(String label){			
			// The current position becomes the new reference, so following distances and angles
			// count from here; the birth point is kept.
			m_StartPoint=new Point2D(m_RecentPoint.x,m_RecentPoint.y);
			
			dist=0;rel_dist=0;m_iUpdates=0;m_iAttachedCount=0;
			 

			m_SectorInfo=new SectorInfo(0, 1, 0);
			
			m_dLastAngle=0;m_iFreezenTicks=0; 
			CLog.log("debug.point", CoreFacade.DEBUG_PRINT.Format("Restart->[%f,%f from %s]",m_StartPoint.x,m_StartPoint.y,label));			
			if(CoreFacade.DEBUG_PRINT.DEBUG_MOTION) CLog.log("debug.motion", "Updates==0/Restart");			
		}
		
		public MotionVector(float iX,float iY,int iRecentChannel){
			this.iChannel=iRecentChannel;
			
			// Coordinates are truncated to integers: a press at (12.7, 3.2) starts at (12, 3).
			m_StartPoint=new Point2D((int)iX,(int)iY);
			m_RecentPoint=new Point2D((int)iX,(int)iY);
			m_BirthPoint=m_StartPoint.copy();
			m_lStamp=System.currentTimeMillis();
		}

		
		public double get_MotionRange()
		{
			return dist;
		}
		
		public void setAction(int code)
		{
			m_iMotionCode=code;
			// Codes other than the three listed leave iEvent unchanged.
			switch(m_iMotionCode)
			{
			case MotionCodes.iUp:
				iEvent= 1; // up
				break;
			case MotionCodes.iMove:
				iEvent= 2; // move
				break;
			case MotionCodes.iPress:
				iEvent= 0; // down
				break;
				
			}
		}
		 
		public Point2D getStartPoint() {
			 
			return m_StartPoint;
		}
		
		public Point2D getRecentPoint() {			 			
			return m_RecentPoint;
		}
		
		public int getEvent() {
			  
			return iEvent;
		}
		
		public int getChannel(){
			return iChannel;
		}
		
		public int getActionResume(){
			return m_iMotionCode;
		}
		
		/** Recomputes distance, angle and sector from the recent point; the argument is unused
		 * 
		 * @param iBaseSector
		 */
		public void RecomputeSector(int iBaseSector){
			 UpdateVector(this, this.m_RecentPoint.x,m_RecentPoint.y);
		}

		public void setCustomTag(@SuppressWarnings("rawtypes") Class classUser, String sName, Object Tag){
			// The key joins the class name and the tag name with $, so equal names from different
			// classes do not collide; a null tag removes the entry. RememberState keys live in the
			// same table.
			String s = classUser.getName()+"$"+sName;
			if(Tag!=null) m_CustomTag.put(s, Tag);
			else
				m_CustomTag.remove(s);
		}
		
		public Object getCustomTag(@SuppressWarnings("rawtypes") Class classUser, String sName){ 
			String s = classUser.getName()+"$"+sName;
			Object o = m_CustomTag.get(s);
			return o;
		}  
			 
		public void computeDirection(){
			m_direction=returnDirection();
		}
		
		private direction returnDirection(){
			// Uses the tangent stored by doStartDistance. Above 1 in magnitude the sign of dy
			// decides; otherwise the sign of dx decides, and a dx of 0 falls back to dy. Example:
			// m_tg of −1.5 with dy −6 gives nord.
			float dx=(float)(m_RecentPoint.x-m_StartPoint.x);
			float dy=(float)(m_RecentPoint.y-m_StartPoint.y);
			direction new_dir;
			if((float)Math.abs(m_tg)>1) {				
				 new_dir=	dy>0?direction.south:direction.nord;
			 } else{
				if(dx>0)  new_dir=direction.east;  
				 else if(dx<0) new_dir=direction.west;
				 else	new_dir=	dy>0?direction.south:direction.nord;
			 }
			
			return new_dir;
		}

		public boolean isCancelled() {
			 
			return m_bCancelled;
		}


		/**
		 * <b>bResetTempSector</b> clears a forced sector first
		 * @param lengUnit
		 * @param bResetTempSector
		 */
		public void roundSector(float lengUnit ,boolean bResetTempSector) {
			// Rounding happens only for paths shorter than lengUnit; longer paths keep any forced
			// sector unless bResetTempSector cleared it.
			if(bResetTempSector) m_iTempSector=-1;
 			if(get_MotionRange()<lengUnit){				
				round_sector_int();
			}
		}		

		private void round_sector_int( ) {
			int i=getOwnSector();
			// Example: an own sector of 6 forces 5, 2 forces 1, and 3 forces 3 itself.
			if(i==6 || i==5 || i==4) m_iTempSector=5;
			else if(i==1 || i==2 || i==8) m_iTempSector=1;
			else m_iTempSector=i;
		}
		
		 
	 
		
		public float filterMotionIntentions(float lengUnit,int iRequiredTime){
			// Clears any forced sector first. A path longer than lengUnit returns the reference
			// speed lengUnit/iRequiredTime. A shorter one returns its speed since the latest event
			// and is forced to sector 0 when slower than that reference. Example: lengUnit 30 and
			// iRequiredTime 300 give 0.1; a range of 10 after 200 ms gives 0.05, so sector 0.
			m_iTempSector=-1;
			float speed;
			if(get_MotionRange()>lengUnit){				
				speed=(lengUnit/(iRequiredTime));
				return speed;
			}
			
			{
				long now = System.currentTimeMillis();
				speed=(float)(get_MotionRange()/(now-m_lTimeStamp));	
				float speedReferent=(lengUnit/(iRequiredTime));
				// too slow: force sector 0
				if(speed<speedReferent){
					m_iTempSector=0;
				}
				
			}
			return speed;
		}

		
 
		 public float getTotalVelocity() {
 
			// If called within the same millisecond as the latest event, the divisor is 0 and the
			// result is infinite, or NaN at zero range.
			return (float)(get_MotionRange()/(System.currentTimeMillis()-m_lTimeStamp)); 
 
		}
		
 
		/**
		 * Fixed table of three jobs. add fills the first empty slot and returns false when all are
		 * taken, and no job is ever removed. run executes the jobs in slot order, logging an
		 * exception from one job and going on with the next.
		 */
		public class ScheduledJob implements Runnable
		{
			 private static final int MAX_JOBS=3;			 
			 Runnable [] m_arrJobs= new Runnable[MAX_JOBS];
			@Override
			public void run() {
				for (int i = 0; i < MAX_JOBS; i++) {
					try{
						if(m_arrJobs[i]!=null)
							m_arrJobs[i].run();
					}
					catch(Exception x)
					{
						CLog.log("debug.exception","748 Message = "+x.getMessage());
					}
				}				
			}
			
			public boolean add(Runnable IJob){
				boolean z=false;
						 
				for (int i = 0; i < MAX_JOBS; i++) {
					if(m_arrJobs[i]==null){
						m_arrJobs[i]=IJob;
						z=true;break;
					}
				}				
				return z;
			}			
		} 
	}
 
}
