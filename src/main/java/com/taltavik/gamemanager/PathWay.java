package com.taltavik.gamemanager;

import c.b.a.s.s.e_2;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class PathWay{
    public float minX;
    public float maxX;
    public float maxY;
    public float minY;
    public float[][] vertices;
    public float[] speeds;

    public int fromIndex;
    public int toIndex;
    public int savedFromIndex;
    public int savedToIndex;
    public int direction=1;

    public boolean isLooped;
    public boolean wasReversed;
    public String name;

    public Point startPoint;
    public Point endPoint;
    public Point segmentOffset;

    public DictionaryKeyValue<String,String> attributes;

    public Entity owner;
    public float currentSpeed;
    public float speedTarget;
    public float lastSpeed;
    public boolean reachedEnd;

    public boolean isLerp;
    public float lerpStep;
    public float ownerScale;
    public int lerpEndMode;
    
    public ArrayList<Point> sampledPoints;
    public int nearestIndex;

    public boolean disposing = false;


    public PathWay(DictionaryKeyValue<String,String> attrs){
        float[] position = Utility.d( attrs.b("position") );
        float[][] vertices =  Utility.b( Utility.d(attrs.b("vertices"),"),(")) ;
        float[][] edges =  Utility.b( Utility.d(attrs.b("edges"),"),(")) ;
        DictionaryKeyValue<String,String> properties = Utility.a(Utility.d( attrs.b("attributes") ,";"),"=");

        DictionaryKeyValue<Object, Object> mesh = Utility.b(vertices,edges);
        float[][] polyMeshVerts = (float[][]) mesh.b("verts");
        int[] polyMeshTriangles = (int[]) mesh.b("indices");

        // bounds holds min x, min y, max x, max y relative to position. Example: position (100,50)
        // and bounds (-10,-5,30,20) give x 90..130 and y 45..70.
        float[] bounds = Utility.d( attrs.b("bounds") );
        minX = position[0] + bounds[0];
        minY = position[1] + bounds[1];
        maxX = position[0] + bounds[2];
        maxY = position[1] + bounds[3];

        attributes = properties;
        // speeds[i] is the speed of the segment between vertices i and i+1; callers index it with
        // min(fromIndex, toIndex).
        speeds = buildSegmentSpeeds(attrs, polyMeshTriangles);
        name = attrs.b("name");

        if(attributes.a("isLerp")){
            isLerp = true;
        }

        lerpStep = Float.parseFloat( attributes.a("lerpStep","0.05") );

        // Moves the mesh vertices into world space before sampling; each vertex and position need
        // at least three components.
        for (int i = 0; i < polyMeshVerts.length; i++) {
            polyMeshVerts[i][0] += position[0];
            polyMeshVerts[i][1] += position[1];
            polyMeshVerts[i][2] += position[2];
        }
        this.vertices = polyMeshVerts;
        // Samples are spaced 100·√2, about 141.4 units, apart.
        sampledPoints = samplePoints((float) (100 * Math.sqrt(2)));
    }

    public PathWay(PathWay other) {
        this.minX = other.minX;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
        this.minY = other.minY;

        // vertices is shared with the source while speeds is copied, so moving a vertex moves it
        // on every copy. attributes, segmentOffset, speedTarget and lerpEndMode are not copied;
        // initialize sets segmentOffset, and speedTarget for lerp paths.
        this.vertices = other.vertices;
        this.speeds = new float[other.speeds.length];
        System.arraycopy(other.speeds,0,speeds,0,speeds.length);

        this.fromIndex = other.fromIndex;
        this.toIndex = other.toIndex;
        this.savedFromIndex = other.savedFromIndex;
        this.savedToIndex = other.savedToIndex;
        this.direction = other.direction;

        this.isLooped = other.isLooped;
        this.wasReversed = other.wasReversed;

        this.startPoint = other.startPoint;
        this.endPoint = other.endPoint;
        this.owner = other.owner;
        this.currentSpeed = other.currentSpeed;
        this.lastSpeed = other.lastSpeed;

        this.ownerScale = other.ownerScale;
        this.isLerp= other.isLerp;
        this.lerpStep = other.lerpStep;
        this.name= other.name;
        // Resampled from the shared vertices, so each copy gets its own sample list.
        this.sampledPoints = samplePoints((float) (100*Math.sqrt(2)));
    }

    /**
     * Each entity gets its own copy so indices and speed state are not shared. initialize takes
     * the entity directly, so owner can be set afterwards.
     */
    public static void attachTo(PathWay sourcePath,Entity e){
        PathWay path = new PathWay(sourcePath);
        e.A = path;
        e.I0 = path;
        path.initialize(e,-1);
        path.owner = e;
        e.a(path);
    }

    /**
     * Attaches a copy of templatePath to the entity and initializes it.
     *
     * @param e Entity to attach the path to
     * @param sourcePath the entity's current path (not used)
     * @param templatePath PathWay template to clone
     * @param vertexIndex custom vertex to start from; if negative goes to closest
     */
    public static void attachCopy(Entity e,PathWay sourcePath,PathWay templatePath,int vertexIndex){
        PathWay copyPath = new PathWay(templatePath);
        e.A = copyPath;
        e.A.owner = e;
        e.A.initialize(e,vertexIndex);
    }

    /**
     * Does nothing while PolygonMap.r() is null.
     */
    public static void attachWay(Entity e,PathWay templatePath,int vertexIndex){
        if (PolygonMap.r() != null)
            attachCopy(e, e.A, templatePath, vertexIndex);
    }

    public static void attachFromMap(Entity e,String pathName,int vertexIndex){
        if (PolygonMap.r() != null)
            attachCopy(e, e.A, PolygonMap.r().p.b(pathName), vertexIndex);
    }

    public void initialize(Entity entity, int closestIndex) {
        //parse if direction is defined externally
        DictionaryKeyValue<String, String> attr = entity.i.l;
        if(attr!=null) {
            if (attr.a("direction")) {
                // Any value at or above zero means forward. isLooped can only be turned on here,
                // never off.
                this.direction = (Float.parseFloat(entity.i.l.b("direction")) >= 0) ? 1 : -1;
            }
            if(entity.i.l.a("isLooped")){
                isLooped = true;
            }
        }

        //Find the closest index if not set by params
        if (closestIndex < 0) {
            // A negative closestIndex makes fromIndex come from Utility.a over the vertices and
            // entity.s.
            this.fromIndex = Utility.a(this.vertices, entity.s);
        } else {
            this.fromIndex = closestIndex;
        }
        this.toIndex = this.fromIndex + this.direction;

        //Wrap around if looped, otherwise reverse
        if (this.toIndex < 0) {
            if (isLooped) {
                this.toIndex = this.vertices.length - 1;
            } else {
                this.direction = -this.direction;
                this.toIndex = this.fromIndex + this.direction;
            }
        }
        // Example with 4 vertices, fromIndex 3, direction 1: toIndex 4 becomes 0 when looped;
        // otherwise direction flips to -1 and toIndex becomes 2.
        if (this.toIndex >= this.vertices.length) {
            if (isLooped) {
                this.toIndex = (this.fromIndex + this.direction) % this.vertices.length;
            } else {
                this.direction = -this.direction;
                this.toIndex = this.fromIndex + this.direction;
            }
        }

        //Preserve the starting from and to indices for resetPosition
        savedFromIndex = fromIndex;
        savedToIndex = toIndex;

        //Get path to go to the next vertex on a straight line
        Point normal = Utility.b(entity.s, new Point(vertices[toIndex][0], vertices[toIndex][1]));
        entity.t =  normal;

        //Set speed from the speeds array for the current segment
        if(isLerp && speeds.length>=2)
            speedTarget = speeds[1];
        else if(fromIndex > 0 && toIndex > 0){
            entity.t.a *= speeds[Math.min(fromIndex,toIndex)];
            entity.t.b *= speeds[Math.min(fromIndex,toIndex)];
        }
        else{
            entity.t.a *= speeds[0];
            entity.t.b *= speeds[0];
        }

        //Init the segment offset to the initial velocity
        segmentOffset = new Point();
        segmentOffset.b = entity.t.b;
        segmentOffset.a = entity.t.a;

        //Prepare for movement
        startPoint=new Point();
        startPoint.a=entity.t.a;
        startPoint.b = entity.t.b;

        endPoint=new Point();
        endPoint.a=startPoint.a;
        endPoint.b = startPoint.b;

    }

    public void reinitialize(Entity entity,int closestIndex){
        initialize(entity,closestIndex);
    }

    //Resets the position,fromIndex and toIndex
    public void resetPosition() {
        owner.s.a = vertices[savedFromIndex][0];
        owner.s.b = vertices[savedFromIndex][1];
        //and re-init fromIndex,toIndex
        fromIndex = savedFromIndex;
        toIndex = savedToIndex;

        updateEntityPoint();
    }


    //Updates entity point after changing fromIndex,toIndex
    public void updateEntityPoint() {
        Point normal = Utility.b(owner.s, new Point(vertices[toIndex][0], vertices[toIndex][1]));
        owner.t =  normal;

        if(fromIndex > 0 && toIndex > 0){
            owner.t.a *= speeds[Math.min(fromIndex,toIndex)];
            owner.t.b *= speeds[Math.min(fromIndex,toIndex)];
        }
        else{
            owner.t.a *= speeds[0];
            owner.t.b *= speeds[0];
        }
    }

    public String toString() {
        return name + " belonging to " + owner;
    }

    /**
     * Without a speed attribute every slot gets 1; otherwise each slot takes the speed listed for
     * the edge mapped to it, so the list needs an entry for every edge index used.
     */
    public static float[] buildSegmentSpeeds(DictionaryKeyValue<String, String> attributes, int[] triangles) {
        float[][] edgePairs = Utility.b(Utility.d(attributes.b("edges"), "),("));
        int[] segmentsOfTriangles = mapIndicesToSegments(triangles, edgePairs);
        float[] speedAttributes = parseSpeeds(attributes);

        //loop through segments; default speed is 1
        float[] triangleSpeeds = new float[segmentsOfTriangles.length];
        if (speedAttributes != null) {
            for (int i = 0; i < triangleSpeeds.length; i++) {
                triangleSpeeds[i] = speedAttributes[segmentsOfTriangles[i]];
            }
        } else {
            for (int i = 0; i < triangleSpeeds.length; i++) {
                triangleSpeeds[i] = 1;
            }
        }
        return triangleSpeeds;
    }

    /**
     * Entities that already have e0 are skipped, and names resolving to no entity are ignored.
     */
    public static void attachWaysByName(DictionaryKeyValue<String, PathWay> pathWays) {
        Iterator<String> iterator = pathWays.f();
        while (iterator.b()) {
            PathWay n = pathWays.b(iterator.a());
            if (n.attributes.b("belongsTo") != null) {
                String[] separated = Utility.c(n.attributes.b("belongsTo"), ",");
                for (int i = 0; i < separated.length; i++) {
                    Entity e = PolygonMap.M.b(separated[i]);
                    if (e != null) {
                        if (e.e0 != null) {
                            continue;
                        }
                        attachTo(n, e);
                    }
                }
            }
        }
    }





    public static void attachWaysToMatchingEntities(DictionaryKeyValue<String, PathWay> pathWays, ArrayList<Entity> allEntities) {
        Iterator<String> iterator = pathWays.f();
        while (iterator.b()) {
            PathWay curPathWay = pathWays.b(iterator.a());
            if (curPathWay.attributes.b("belongsTo") != null) {
                String listOfEntityNames = curPathWay.attributes.b("belongsTo");
                String[] separated = Utility.c(listOfEntityNames, ",");
                if(separated == null){
                    continue;
                }
                for (int j = 0; j < separated.length; j++) {
                    Entity e = PolygonMap.M.b(separated[j]);
                    if (e != null) {
                        if (e.e0 != null) {
                            continue;
                        }
                        // attachTo runs once for every entry whose l equals e.l by ==, each run
                        // replacing e.A with a new copy.
                        Iterator<Entity> iterator2 = allEntities.a();
                        while (iterator2.b()) {
                            Entity e1 = iterator2.a();
                            if (e.l == e1.l) {
                                attachTo(curPathWay, e);
                            }
                        }
                    }
                }
            }
        }
    }


    public Point moveAlongPath(Point sourcePoint, Point targetPoint, float pixelDistanceToStartSlowDown, int reachedEndDebugParam){
        if(! isLerp){
           return moveStepped(sourcePoint,targetPoint,pixelDistanceToStartSlowDown,reachedEndDebugParam);
        }else{
            return moveLerped(sourcePoint,targetPoint,pixelDistanceToStartSlowDown,reachedEndDebugParam);
        }
    }

    public Point moveStepped(Point sourcePoint, Point targetPoint, float pixelDistanceToStartSlowDown, int reachedEndDebugParam){
        float deltaSquaredX = (sourcePoint.a-vertices[toIndex][0])*(sourcePoint.a-vertices[toIndex][0]) ;
        float deltaSquaredY = (sourcePoint.b-vertices[toIndex][1])*(sourcePoint.b-vertices[toIndex][1]) ;
        float deltaSpeed = speeds[Math.min(fromIndex, toIndex)];
        currentSpeed = (deltaSpeed);

        float thresholdSqr = (pixelDistanceToStartSlowDown*pixelDistanceToStartSlowDown);
        float deltaAppSqr =  (deltaSquaredX + deltaSquaredY);
        float thresholdSqrXDelta = (thresholdSqr*deltaSpeed*deltaSpeed);
        // Squared distances avoid a square root. The switch radius scales with the segment speed:
        // threshold 10 at speed 2 switches within 20 pixels, compared as 400.
        if(deltaAppSqr <= thresholdSqrXDelta){
            owner.a(vertices[toIndex][0], vertices[toIndex][1]);

            if(advance(reachedEndDebugParam)){
                currentSpeed = (speeds[Math.min(fromIndex, toIndex)]);
                // The new velocity aims from sourcePoint at the next vertex and is scaled by the
                // next segment's speed.
                targetPoint = Utility.c(sourcePoint.a,sourcePoint.b,vertices[toIndex][0], vertices[toIndex][1]);

                targetPoint.a *= currentSpeed;
                targetPoint.b *= currentSpeed;

                //move the owner back by the scaled offset
                if(owner.V){
                    owner.s.a -= targetPoint.a * owner.u;
                    owner.s.b -= targetPoint.b * owner.u;
                }
            }
            else{
                // advance returned false, so the owner stays stopped until something re-targets
                // it.
                targetPoint.a = 0;
                targetPoint.b = 0;
            }
        }

        return targetPoint;
    }

    public Point moveLerped(Point sourcePoint, Point targetPoint, float pixelDistanceToStartSlowDown, int reachedEndDebugParam){
        float deltaSquaredX = (sourcePoint.a-vertices[toIndex][0])*(sourcePoint.a-vertices[toIndex][0]) ;
        float deltaSquaredY = (sourcePoint.b-vertices[toIndex][1])*(sourcePoint.b-vertices[toIndex][1]) ;
        // Unlike moveStepped, the radius uses the eased currentSpeed, so it changes while the
        // speed eases.
        float thresholdSqrXDelta = (pixelDistanceToStartSlowDown*pixelDistanceToStartSlowDown*currentSpeed*currentSpeed);
        if((deltaSquaredX + deltaSquaredY) <= thresholdSqrXDelta){
            owner.a(vertices[toIndex][0], vertices[toIndex][1]);

            if(advance(reachedEndDebugParam)){
                // When advance just hit an end it already set speedTarget to the last segment's
                // speed; keep that and clear the flag so the next arrival picks up its segment
                // speed.
                if(!reachedEnd){
                    speedTarget = speeds[Math.min(fromIndex, toIndex)]; // next speed target
                }
                else{
                    reachedEnd = false;
                }

                segmentOffset = Utility.c(sourcePoint.a,sourcePoint.b,vertices[toIndex][0], vertices[toIndex][1]);
            }
            else{
                segmentOffset.a = 0;
                segmentOffset.b = 0;
            }
        }

        // Runs on every call, not only on arrival, so currentSpeed keeps moving toward speedTarget
        // each frame.
        applyOffset(targetPoint,lerpEndMode);
        return targetPoint;
    }

    //4 types of behaviour when the end of the path is reached
    public final boolean advance(int reachedEndDebugParam){
        switch (reachedEndDebugParam){
            case 0:
                int newIndex = (toIndex+this.direction);
                // Java's % keeps the sign, so stepping back from 0 gives -1 and needs the explicit
                // wrap below. Example with 4 vertices and direction 1: toIndex 3 becomes 0, then
                // fromIndex (0-1)%4 = -1 is wrapped to 3.
                this.toIndex = newIndex % this.vertices.length;
                if (toIndex < 0) {
                    toIndex = this.vertices.length - 1;
                    owner.f0();
                    reachedEnd = true;
                    speedTarget = speeds[this.vertices.length - 2];
                }

                int cur = (toIndex-this.direction)%this.vertices.length;
                this.fromIndex = cur ;
                if (fromIndex < 0) {
                    this.fromIndex = this.vertices.length - 1;
                    owner.f0();
                    reachedEnd = true;
                    speedTarget = speeds[this.vertices.length - 2];
                }

                break;
            case 1:
                toIndex += this.direction;
                if (toIndex >= this.vertices.length || toIndex < 0) {
                    // Example with 4 vertices, moving 2 to 3: toIndex 4 overflows, direction
                    // becomes -1, the swap gives toIndex 2, and the line after the block sets
                    // fromIndex to 3, so the owner heads back from 3 to 2.
                    this.direction = -this.direction;
                    int tempIndex = toIndex;
                    toIndex = fromIndex;
                    fromIndex = tempIndex;
                    owner.f0();
                    reachedEnd = true;
                    speedTarget = speeds[this.vertices.length - 2];
                }
                //if reversed,the direction already changed
                fromIndex = (toIndex-this.direction)%this.vertices.length;

                break;
            case 2:
                toIndex += this.direction;
                fromIndex = toIndex-this.direction;
                //returned to the start point
                if(toIndex<0){
                    fromIndex=0;
                    toIndex=0;
                    owner.f0();
                    speedTarget = speeds[this.vertices.length - 2];
                    reachedEnd = true;
                    return false;
                }
                //returned to the end point
                if(toIndex>=vertices.length){
                    fromIndex=vertices.length-2;
                    toIndex=vertices.length-2;
                    owner.f0();
                    speedTarget = speeds[this.vertices.length - 2];
                    reachedEnd = true;
                    return false;
                }
                break;
            case 3:
                toIndex += this.direction;
                if (toIndex >= this.vertices.length || toIndex < 0) {
                    // Example with 4 vertices, moving 2 to 3: toIndex 4 overflows, the owner jumps
                    // back to vertex 2 and the segment 2 to 3 is travelled again.
                    owner.s.a = vertices[fromIndex][0];
                    owner.s.b = vertices[fromIndex][1];
                    //step back to the previous vertex
                    toIndex -= this.direction;
                    owner.f0();
                    reachedEnd = true;
                }
                fromIndex = (toIndex-this.direction)%this.vertices.length;
                break;
        }
        return true;
    }

    public final void applyOffset(Point targetPoint, int reachedEndDebugParam){
        //lerp the speed towards the target and scale the segment offset by it
        currentSpeed = (Utility.c(currentSpeed,speedTarget,lerpStep));

        targetPoint.a = currentSpeed*segmentOffset.a;
        targetPoint.b = currentSpeed*segmentOffset.b;
    }

    /**
     * Returns the new velocity, computed from vertex positions, without assigning it; callers
     * store it in owner.t.
     */
    public Point reverseDirection() {
        int tempIndex = toIndex ;
        direction = -direction ;
        //swap
        if (tempIndex == fromIndex) {
            fromIndex = this.vertices.length - 1;
        } else {
            toIndex = fromIndex;
            fromIndex = tempIndex;
        }
        // Get path to go to the next vertex on a straight line
        Point normal = Utility.b(new Point(vertices[fromIndex][0], vertices[fromIndex][1]), new Point(vertices[toIndex][0], vertices[toIndex][1]));
        normal.a *= speeds[Math.min(fromIndex, toIndex)];
        normal.b *= speeds[Math.min(fromIndex, toIndex)];

        return normal;
    }

    public void debugDraw(e_2 batch,Point cameraOrigin){
        if(!Debug.d)
            return;

        if(isLooped){
            for (int i = 0; i < vertices.length; i++) {
                // Two colour channels are 100 + speed·10, so speed 1 gives 110 and speed 5 gives
                // 150. The closing edge from the last vertex to 0 uses speeds[0].
                Bitmap.b(batch,  vertices[i][0]-cameraOrigin.a,vertices[i][1]-cameraOrigin.b, vertices[(i+1)%vertices.length][0]-cameraOrigin.a, vertices[(i+1)%vertices.length][1]-cameraOrigin.b, 3, (int)(100+speeds[ Math.min(i, (i+1)%vertices.length) ]*10), (int)(100+speeds[ Math.min(i, (i+1)%vertices.length) ]*10), 0, 255); // draw line between consecutive vertices

            }
        }
        else{
            for (int i = 0; i < vertices.length-1; i++) {
                Bitmap.b(batch,  vertices[i][0]-cameraOrigin.a,vertices[i][1]-cameraOrigin.b, vertices[(i+1)%vertices.length][0]-cameraOrigin.a, vertices[(i+1)%vertices.length][1]-cameraOrigin.b, 3, (int)(100+speeds[ Math.min(i, (i+1)%vertices.length) ]*10), (int)(100+speeds[ Math.min(i, (i+1)%vertices.length) ]*10), 0, 255); // draw line between consecutive vertices
            }
            // Index labels are drawn only for open paths.
            for(int i=0;i<vertices.length;i++){
                Bitmap.a(batch, ""+i, vertices[i][0]-cameraOrigin.a, vertices[i][1]-cameraOrigin.b);
            }
        }

        for (int i = 0; i <sampledPoints.b() ; i++) {
            if(i!=nearestIndex){
                Bitmap.a(batch,sampledPoints.a(i).a,sampledPoints.a(i).b,cameraOrigin);
            }else{
                Bitmap.a(batch,sampledPoints.a(i).a,sampledPoints.a(i).b,cameraOrigin, ColorRGBA.h);
            }
        }
    }



    /**
     * Reads "speed" from the ";"-separated key=value pairs in "attributes", its values separated
     * by ","; returns null when absent.
     */
    public static float[] parseSpeeds(DictionaryKeyValue<String, String> attrs) {
        String speedsStrings = Utility.a(Utility.d(attrs.b("attributes"), ";"), "=").b("speed");
        if (speedsStrings == null) {
            return null;
        }
        return Utility.a(Utility.d(speedsStrings, ","));
    }

    /**
     * Swaps fromIndex and toIndex even when dir equals the current direction, then re-aims from
     * the owner's position.
     */
    public void setDirection(int dir){
        int tempIndex = toIndex ;
        this.direction = dir;

        //swap
        if (tempIndex == fromIndex) {
            fromIndex = vertices.length - 1;
        } else {
            toIndex = fromIndex;
            fromIndex = tempIndex;
        }
        updateEntityPoint();
    }

    /**
     * Turns around only when moving away from facing. Per the comments below, y grows downward.
     * Other strings do nothing; a null facing throws NullPointerException.
     */
    public void reverseIfFacing(String facing) {
        if (facing.equalsIgnoreCase("left")) {
            if (vertices[toIndex][0] > vertices[fromIndex][0]) {
                owner.t = reverseDirection(); // If moving right
            }

        } else if (facing.equalsIgnoreCase("right")) {
            if (vertices[toIndex][0] < vertices[fromIndex][0]) {
                owner.t = reverseDirection(); // IF moving left
            }

        } else if(facing.equalsIgnoreCase("up")){
            if (vertices[toIndex][1] > vertices[fromIndex][1]) {
                owner.t = reverseDirection(); // IF moving down
            }

        }else if(facing.equalsIgnoreCase("down")){
            if (vertices[toIndex][1] < vertices[fromIndex][1]) {
                owner.t = reverseDirection(); // if moving up
            }
        }
    }

    /**
     * Maps each consecutive index pair, including the pair that wraps from last to first, to the
     * edge joining them in either order. The slot is i modulo the edge count, so extra pairs
     * overwrite earlier slots and a pair with no edge leaves its slot at 0. Example: indices
     * [0,1,2] with edges [(1,2),(0,1)] give [1,0]; the pair (2,0) matches nothing.
     */
    public static int[] mapIndicesToSegments(int[] um_indices, float[][] edgesFromJson) {
        int[] result = new int[edgesFromJson.length];
        for (int i = 0; i < um_indices.length; i++) {
            for (int j = 0; j < edgesFromJson.length; j++) {
                if ((edgesFromJson[j][0] == um_indices[i] && edgesFromJson[j][1] == um_indices[(i + 1) % um_indices.length]) || (edgesFromJson[j][1] == um_indices[i] && edgesFromJson[j][0] == um_indices[(i + 1) % um_indices.length])) {
                    result[i % result.length] = j;
                }
            }
        }
        return result;
    }

    /**
     * The disposing flag stops re-entry while owner.p() runs and is cleared at the end, so a later
     * dispose runs again. vertices is left alone because copies share it.
     */
    public void dispose(){
        if(disposing)
            return;

        disposing = true;

        attributes = null;
        if(startPoint !=null){
            startPoint.a();
        }
        startPoint = null;
        if(endPoint !=null){
            endPoint.a();
        }
        endPoint = null;
        if(owner !=null){
            owner.p();
        }
        owner = null;
        if(segmentOffset!=null){
            segmentOffset.a();
        }
        segmentOffset = null;

        disposing = false;
    }

    //Lerp sampling to find closest point to entity on path

    /**
     *
     * @param spacing distance between consecutive samples
     * @return sampled points along the path in world coordinates
     */
    public ArrayList<Point> samplePoints(float spacing) {
        ArrayList<Point> samples = new ArrayList<Point>();
        for (int i = 0; i < vertices.length-1; i++) {
            float [] start = vertices[i];
            float [] end = vertices[i+1];
            float distance = Utility.d( start[0], start[1], end[0], end[1] );
            float t = spacing / distance;
            float sx, sy;
            float offset = 0;
            while (t < 1) {
                sx = start[0] * (1 - t) + end[0] * t;
                sy = start[1] * (1 - t) + end[1] * t;
                samples.a( new Point(sx, sy) );
                offset++;
                t = (spacing * offset) / distance;
            }
        }
        return  samples;
    }

    /**
     * With no samples the given nearestIndex is returned unchanged. Ties go to the later sample
     * because of <=. The result is also stored for debugDraw's highlight.
     */
    public int findNearestIndex(Entity entity,int nearestIndex){
        int smallestDistanceIndex = nearestIndex;
        float smallestDistance = Float.MAX_VALUE;

        for (int i = 0; i < sampledPoints.d() ; i++) {
            float distance = Utility.d(entity.s,sampledPoints.a(i));
            if(distance <= smallestDistance){
                smallestDistance = distance;
                smallestDistanceIndex = i;
            }
        }
        this.nearestIndex=smallestDistanceIndex;
        return smallestDistanceIndex;
    }

    public ArrayList<Point> getSampledPoints() {
        return sampledPoints;
    }
}
