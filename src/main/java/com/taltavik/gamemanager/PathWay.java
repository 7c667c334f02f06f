/*
 * Holds a path of world-space vertices with a speed per segment, built from a map of string
 * attributes, and moves an owning entity along it. The constructor parses the position, vertex,
 * edge and bounds strings, builds a mesh through Utility.buildMesh, shifts the mesh vertices by
 * the position and samples points along the path. The static attach helpers copy a template onto
 * an entity and call initialize, which chooses the first segment and sets the starting velocity.
 * Each frame, moveAlongPath hands off to moveStepped or moveLerped; when the entity nears the
 * target vertex, either one snaps it there and calls advance to choose the next segment. Copies
 * share the vertices array but get their own speeds array and movement state.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class PathWay{
    /**
     * Bounds in world space: the position plus the minX, minY, maxX, maxY offsets taken from the
     * "bounds" attribute.
     */
    public float minX;
    public float maxX;
    public float maxY;
    public float minY;
    /**
     * One row per vertex; the constructor offsets indices 0 to 2 by the position, so each row
     * needs at least three components.
     */
    public float[][] vertices;
    /**
     * Per-segment speeds, always looked up by the smaller of fromIndex and toIndex.
     */
    public float[] speeds;

    public int fromIndex;
    public int toIndex;
    /**
     * Snapshot of the indices that initialize picked; resetPosition restores them.
     */
    public int savedFromIndex;
    public int savedToIndex;
    /**
     * Step direction along the vertex list; initialize sets it to +1 or -1, and setDirection
     * stores any int it is given.
     */
    public int direction=1;

    public boolean isLooped;
    public boolean wasReversed;
    public String name;

    public Point startPoint;
    public Point endPoint;
    public Point segmentOffset;

    /**
     * Parsed from the "key=value;..." string of the "attributes" entry.
     */
    public DictionaryKeyValue<String,String> attributes;

    public Entity owner;
    public float currentSpeed;
    public float speedTarget;
    public float lastSpeed;
    public boolean reachedEnd;

    public boolean isLerp;
    public float lerpStep;
    public float ownerScale;
    /**
     * Passed to applyOffset by moveLerped.
     */
    public int lerpEndMode;
    
    public ArrayList<Point> sampledPoints;
    /**
     * Set by findNearestIndex; debugDraw draws this sample in the highlight colour.
     */
    public int nearestIndex;

    public boolean disposing = false;


    public PathWay(DictionaryKeyValue<String,String> attrs){
        float[] position = Utility.parseFloatArray( attrs.get("position") );
        float[][] vertices =  Utility.parseFloatArrays( Utility.split(attrs.get("vertices"),"),(")) ;
        float[][] edges =  Utility.parseFloatArrays( Utility.split(attrs.get("edges"),"),(")) ;
        // Split on ";" into pairs, then on "=" into key and value.
        DictionaryKeyValue<String,String> properties = Utility.toDictionary(Utility.split( attrs.get("attributes") ,";"),"=");

        DictionaryKeyValue<Object, Object> mesh = Utility.buildMesh(vertices,edges);
        float[][] polyMeshVerts = (float[][]) mesh.get("verts");
        int[] polyMeshTriangles = (int[]) mesh.get("indices");

        float[] bounds = Utility.parseFloatArray( attrs.get("bounds") );
        minX = position[0] + bounds[0];
        minY = position[1] + bounds[1];
        maxX = position[0] + bounds[2];
        maxY = position[1] + bounds[3];

        attributes = properties;
        speeds = buildSegmentSpeeds(attrs, polyMeshTriangles);
        name = attrs.get("name");

        // Only the presence of the key matters; the value is not read.
        if(attributes.containsKey("isLerp")){
            isLerp = true;
        }

        lerpStep = Float.parseFloat( attributes.getOrDefault("lerpStep","0.05") );

        for (int i = 0; i < polyMeshVerts.length; i++) {
            polyMeshVerts[i][0] += position[0];
            polyMeshVerts[i][1] += position[1];
            polyMeshVerts[i][2] += position[2];
        }
        this.vertices = polyMeshVerts;
        // Spacing is 100*sqrt(2), about 141.42 units. Sampling runs after the offset above, so the
        // samples are in world coordinates.
        sampledPoints = samplePoints((float) (100 * Math.sqrt(2)));
    }

    /**
     * Copy constructor. attributes, speedTarget, reachedEnd, lerpEndMode and segmentOffset are not
     * carried over; initialize sets segmentOffset again.
     */
    public PathWay(PathWay other) {
        this.minX = other.minX;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
        this.minY = other.minY;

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
     * Uses -1 so initialize snaps to the closest vertex. e.pathWay is assigned before initialize
     * runs and owner after; initialize only reads the entity argument, so this order works.
     */
    public static void attachTo(PathWay sourcePath,Entity e){
        PathWay path = new PathWay(sourcePath);
        e.pathWay = path;
        path.initialize(e,-1);
        path.owner = e;
        e.onPathAssigned(path);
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
        e.pathWay = new PathWay(templatePath);
        e.pathWay.owner = e;
        e.pathWay.initialize(e,vertexIndex);
    }

    /**
     * Does nothing while PolygonMap.getInstance() is null.
     */
    public static void attachWay(Entity e,PathWay templatePath,int vertexIndex){
        if (PolygonMap.getInstance() != null)
            attachCopy(e, e.pathWay, templatePath, vertexIndex);
    }

    public static void attachFromMap(Entity e,String pathName,int vertexIndex){
        if (PolygonMap.getInstance() != null)
            attachCopy(e, e.pathWay, PolygonMap.getInstance().pathWays.get(pathName), vertexIndex);
    }

    public void initialize(Entity entity, int closestIndex) {
        //parse if direction is defined externally
        DictionaryKeyValue<String, String> attr = entity.entityMapInfo.attributes;
        if(attr!=null) {
            if (attr.containsKey("direction")) {
                this.direction = (Float.parseFloat(entity.entityMapInfo.attributes.get("direction")) >= 0) ? 1 : -1;
            }
            if(entity.entityMapInfo.attributes.containsKey("isLooped")){
                isLooped = true;
            }
        }

        //Find the closest index if not set by params
        if (closestIndex < 0) {
            // A negative closestIndex makes fromIndex come from Utility.closestVertex over the
            // vertices and entity.position.
            this.fromIndex = Utility.closestVertex(this.vertices, entity.position);
        } else {
            this.fromIndex = closestIndex;
        }
        // Example with 5 vertices, fromIndex 4 and direction 1: toIndex is 5. Looped, it wraps to
        // (4+1)%5 = 0. Not looped, direction becomes -1 and toIndex becomes 3. Starting at 0 with
        // direction -1 gives 4 when looped; otherwise direction flips to 1 and toIndex becomes 1.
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
        entity.velocity = Utility.direction(entity.position, new Point(vertices[toIndex][0], vertices[toIndex][1]));

        //Set speed from the speeds array for the current segment
        if(isLerp && speeds.length>=2)
            speedTarget = speeds[1];
        else if(fromIndex > 0 && toIndex > 0){
            entity.velocity.x *= speeds[Math.min(fromIndex,toIndex)];
            entity.velocity.y *= speeds[Math.min(fromIndex,toIndex)];
        }
        else{
            entity.velocity.x *= speeds[0];
            entity.velocity.y *= speeds[0];
        }

        //Init the segment offset to the initial velocity
        segmentOffset = new Point();
        segmentOffset.y = entity.velocity.y;
        segmentOffset.x = entity.velocity.x;

        //Prepare for movement
        startPoint=new Point();
        startPoint.x=entity.velocity.x;
        startPoint.y = entity.velocity.y;

        endPoint=new Point();
        endPoint.x=startPoint.x;
        endPoint.y = startPoint.y;

    }

    public void reinitialize(Entity entity,int closestIndex){
        initialize(entity,closestIndex);
    }

    //Resets the position,fromIndex and toIndex
    public void resetPosition() {
        owner.position.x = vertices[savedFromIndex][0];
        owner.position.y = vertices[savedFromIndex][1];
        //and re-init fromIndex,toIndex
        fromIndex = savedFromIndex;
        toIndex = savedToIndex;

        updateEntityPoint();
    }


    //Updates entity point after changing fromIndex,toIndex
    public void updateEntityPoint() {
        // Recomputes the velocity from the owner's current position to the target vertex, with the
        // same speed scaling as initialize but no lerp branch.
        owner.velocity = Utility.direction(owner.position, new Point(vertices[toIndex][0], vertices[toIndex][1]));

        if(fromIndex > 0 && toIndex > 0){
            owner.velocity.x *= speeds[Math.min(fromIndex,toIndex)];
            owner.velocity.y *= speeds[Math.min(fromIndex,toIndex)];
        }
        else{
            owner.velocity.x *= speeds[0];
            owner.velocity.y *= speeds[0];
        }
    }

    public String toString() {
        return name + " belonging to " + owner;
    }

    /**
     * Output length equals the number of edges. Each entry is the "speed" value at the slot that
     * mapIndicesToSegments assigned to it, or 1 for every entry when no speed attribute exists.
     */
    public static float[] buildSegmentSpeeds(DictionaryKeyValue<String, String> attributes, int[] triangles) {
        float[][] edgePairs = Utility.parseFloatArrays(Utility.split(attributes.get("edges"), "),("));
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
     * Entities that already have a path are skipped, and names resolving to no entity are ignored.
     */
    public static void attachWaysByName(DictionaryKeyValue<String, PathWay> pathWays) {
        Iterator<String> iterator = pathWays.keys();
        while (iterator.hasNext()) {
            PathWay path = pathWays.get(iterator.next());
            if (path.attributes.get("belongsTo") != null) {
                // "belongsTo" holds a comma-separated list of entity names to look up in
                // PolygonMap.entityMap.
                String[] separated = Utility.split(path.attributes.get("belongsTo"), ",");
                for (int i = 0; i < separated.length; i++) {
                    Entity e = PolygonMap.entityMap.get(separated[i]);
                    if (e != null) {
                        if (e.pathWay != null) {
                            continue;
                        }
                        attachTo(path, e);
                    }
                }
            }
        }
    }





    /**
     * A named entity with no path acts as a type key. Entities in allEntities are not checked for
     * an existing path, so a match gets its pathWay replaced.
     */
    public static void attachWaysToMatchingEntities(DictionaryKeyValue<String, PathWay> pathWays, ArrayList<Entity> allEntities) {
        Iterator<String> iterator = pathWays.keys();
        while (iterator.hasNext()) {
            PathWay curPathWay = pathWays.get(iterator.next());
            if (curPathWay.attributes.get("belongsTo") != null) {
                String[] separated = Utility.split(curPathWay.attributes.get("belongsTo"), ",");
                if(separated == null){
                    continue;
                }
                for (int j = 0; j < separated.length; j++) {
                    Entity e = PolygonMap.entityMap.get(separated[j]);
                    if (e != null) {
                        if (e.pathWay != null) {
                            continue;
                        }
                        // Every entry whose type equals e.type gets its own copy of the path.
                        Iterator<Entity> iterator2 = allEntities.iterator();
                        while (iterator2.hasNext()) {
                            Entity e1 = iterator2.next();
                            // Types are compared with ==.
                            if (e.type == e1.type) {
                                attachTo(curPathWay, e1);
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
        float deltaSquaredX = (sourcePoint.x-vertices[toIndex][0])*(sourcePoint.x-vertices[toIndex][0]) ;
        float deltaSquaredY = (sourcePoint.y-vertices[toIndex][1])*(sourcePoint.y-vertices[toIndex][1]) ;
        // Speed of the current segment; the same value sets the snap radius.
        float deltaSpeed = speeds[Math.min(fromIndex, toIndex)];
        currentSpeed = (deltaSpeed);

        float thresholdSqr = (pixelDistanceToStartSlowDown*pixelDistanceToStartSlowDown);
        float deltaAppSqr =  (deltaSquaredX + deltaSquaredY);
        float thresholdSqrXDelta = (thresholdSqr*deltaSpeed*deltaSpeed);
        // Compares squared values to avoid a square root. The snap radius is
        // pixelDistanceToStartSlowDown times the segment speed: a threshold of 2 at speed 3 snaps
        // within 6 units (36 squared).
        if(deltaAppSqr <= thresholdSqrXDelta){
            owner.setPosition(vertices[toIndex][0], vertices[toIndex][1]);

            if(advance(reachedEndDebugParam)){
                currentSpeed = (speeds[Math.min(fromIndex, toIndex)]);
                // The new direction starts from sourcePoint, the point passed in, and goes toward
                // the new target vertex, scaled by the new segment's speed.
                targetPoint = Utility.direction(sourcePoint.x,sourcePoint.y,vertices[toIndex][0], vertices[toIndex][1]);

                targetPoint.x *= currentSpeed;
                targetPoint.y *= currentSpeed;

                //move the owner back by the scaled offset
                if(owner.stepBackAtVertex){
                    // Moves back by one frame's worth of the new velocity.
                    owner.position.x -= targetPoint.x * owner.deltaTime;
                    owner.position.y -= targetPoint.y * owner.deltaTime;
                }
            }
            else{
                // advance returns false only in mode 2, when the path end is reached; a zero
                // vector stops the movement.
                targetPoint.x = 0;
                targetPoint.y = 0;
            }
        }

        // When not snapping, the caller's targetPoint is returned as given.
        return targetPoint;
    }

    public Point moveLerped(Point sourcePoint, Point targetPoint, float pixelDistanceToStartSlowDown, int reachedEndDebugParam){
        float deltaSquaredX = (sourcePoint.x-vertices[toIndex][0])*(sourcePoint.x-vertices[toIndex][0]) ;
        float deltaSquaredY = (sourcePoint.y-vertices[toIndex][1])*(sourcePoint.y-vertices[toIndex][1]) ;
        // The snap radius uses the eased currentSpeed, not the segment speed as moveStepped does.
        float thresholdSqrXDelta = (pixelDistanceToStartSlowDown*pixelDistanceToStartSlowDown*currentSpeed*currentSpeed);
        if((deltaSquaredX + deltaSquaredY) <= thresholdSqrXDelta){
            owner.setPosition(vertices[toIndex][0], vertices[toIndex][1]);

            if(advance(reachedEndDebugParam)){
                // After an end, advance has already set speedTarget to speeds[length-2]. That
                // target is kept and only the flag is cleared.
                if(!reachedEnd){
                    speedTarget = speeds[Math.min(fromIndex, toIndex)]; // next speed target
                }
                else{
                    reachedEnd = false;
                }

                segmentOffset = Utility.direction(sourcePoint.x,sourcePoint.y,vertices[toIndex][0], vertices[toIndex][1]);
            }
            else{
                segmentOffset.x = 0;
                segmentOffset.y = 0;
            }
        }

        // Runs every frame, not just at vertices, so the speed keeps easing toward speedTarget.
        applyOffset(targetPoint,lerpEndMode);
        return targetPoint;
    }

    //4 types of behaviour when the end of the path is reached
    public final boolean advance(int reachedEndDebugParam){
        // Mode 0 wraps around, 1 reverses (ping-pong), 2 stops and 3 repeats the last segment. Any
        // other value changes nothing and returns true.
        switch (reachedEndDebugParam){
            case 0:
                // Java % keeps the sign, so -1 stays -1 and is caught below. With 4 vertices going
                // forward, toIndex 3 wraps to 0 here without an end event; fromIndex becomes
                // (0-1)%4 = -1, which fires onPathEnd below. So each lap fires it once in either
                // direction.
                this.toIndex = (toIndex+this.direction) % this.vertices.length;
                if (toIndex < 0) {
                    toIndex = this.vertices.length - 1;
                    owner.onPathEnd();
                    reachedEnd = true;
                    speedTarget = speeds[this.vertices.length - 2];
                }

                this.fromIndex = (toIndex-this.direction)%this.vertices.length;
                if (fromIndex < 0) {
                    this.fromIndex = this.vertices.length - 1;
                    owner.onPathEnd();
                    reachedEnd = true;
                    speedTarget = speeds[this.vertices.length - 2];
                }

                break;
            case 1:
                // Example with 4 vertices, direction 1, from 2 and to 3: toIndex becomes 4.
                // Direction flips to -1, toIndex becomes 2 and fromIndex 4; then (2+1)%4 gives
                // fromIndex 3, so the entity goes from 3 to 2.
                toIndex += this.direction;
                if (toIndex >= this.vertices.length || toIndex < 0) {
                    this.direction = -this.direction;
                    int tempIndex = toIndex;
                    toIndex = fromIndex;
                    fromIndex = tempIndex;
                    owner.onPathEnd();
                    reachedEnd = true;
                    speedTarget = speeds[this.vertices.length - 2];
                }
                //if reversed,the direction already changed
                fromIndex = (toIndex-this.direction)%this.vertices.length;

                break;
            case 2:
                toIndex += this.direction;
                // The end checks below run after both indices have been updated.
                fromIndex = toIndex-this.direction;
                //returned to the start point
                if(toIndex<0){
                    fromIndex=0;
                    toIndex=0;
                    owner.onPathEnd();
                    speedTarget = speeds[this.vertices.length - 2];
                    reachedEnd = true;
                    return false;
                }
                //returned to the end point
                if(toIndex>=vertices.length){
                    // At the far end both indices are set to length-2, not length-1.
                    fromIndex=vertices.length-2;
                    toIndex=vertices.length-2;
                    owner.onPathEnd();
                    speedTarget = speeds[this.vertices.length - 2];
                    reachedEnd = true;
                    return false;
                }
                break;
            case 3:
                // With 4 vertices, direction 1, from 2 and to 3: toIndex becomes 4. The owner
                // jumps back to vertex 2, toIndex returns to 3 and fromIndex is 2, so the last
                // segment repeats and onPathEnd fires each time.
                toIndex += this.direction;
                if (toIndex >= this.vertices.length || toIndex < 0) {
                    owner.position.x = vertices[fromIndex][0];
                    owner.position.y = vertices[fromIndex][1];
                    //step back to the previous vertex
                    toIndex -= this.direction;
                    owner.onPathEnd();
                    reachedEnd = true;
                }
                fromIndex = (toIndex-this.direction)%this.vertices.length;
                break;
        }
        return true;
    }

    /**
     * Its second argument is not read. The result depends only on currentSpeed, speedTarget,
     * lerpStep and segmentOffset.
     */
    public final void applyOffset(Point targetPoint, int reachedEndDebugParam){
        //lerp the speed towards the target and scale the segment offset by it
        currentSpeed = (Utility.lerp(currentSpeed,speedTarget,lerpStep));

        targetPoint.x = currentSpeed*segmentOffset.x;
        targetPoint.y = currentSpeed*segmentOffset.y;
    }

    /**
     * Returns the new velocity, computed from vertex positions, without assigning it; callers
     * store it in owner.velocity.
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
        Point normal = Utility.direction(new Point(vertices[fromIndex][0], vertices[fromIndex][1]), new Point(vertices[toIndex][0], vertices[toIndex][1]));
        normal.x *= speeds[Math.min(fromIndex, toIndex)];
        normal.y *= speeds[Math.min(fromIndex, toIndex)];

        return normal;
    }

    public void debugDraw(PolygonSpriteBatch batch,Point cameraOrigin){
        if(!Debug.debugDraw)
            return;

        // A looped path also draws the closing segment from the last vertex back to vertex 0.
        if(isLooped){
            for (int i = 0; i < vertices.length; i++) {
                // Two of the colour arguments grow with the segment speed: speed 2 gives 100+2*10
                // = 120.
                Bitmap.drawLine(batch,  vertices[i][0]-cameraOrigin.x,vertices[i][1]-cameraOrigin.y, vertices[(i+1)%vertices.length][0]-cameraOrigin.x, vertices[(i+1)%vertices.length][1]-cameraOrigin.y, 3, (int)(100+speeds[ Math.min(i, (i+1)%vertices.length) ]*10), (int)(100+speeds[ Math.min(i, (i+1)%vertices.length) ]*10), 0, 255); // draw line between consecutive vertices

            }
        }
        else{
            // Only open paths get vertex index labels.
            for (int i = 0; i < vertices.length-1; i++) {
                Bitmap.drawLine(batch,  vertices[i][0]-cameraOrigin.x,vertices[i][1]-cameraOrigin.y, vertices[(i+1)%vertices.length][0]-cameraOrigin.x, vertices[(i+1)%vertices.length][1]-cameraOrigin.y, 3, (int)(100+speeds[ Math.min(i, (i+1)%vertices.length) ]*10), (int)(100+speeds[ Math.min(i, (i+1)%vertices.length) ]*10), 0, 255); // draw line between consecutive vertices
            }
            for(int i=0;i<vertices.length;i++){
                Bitmap.drawString(batch, ""+i, vertices[i][0]-cameraOrigin.x, vertices[i][1]-cameraOrigin.y);
            }
        }

        for (int i = 0; i <sampledPoints.size() ; i++) {
            if(i!=nearestIndex){
                Bitmap.drawPointWithOffset(batch,sampledPoints.get(i).x,sampledPoints.get(i).y,cameraOrigin, ColorRGBA.DEFAULT);
            }else{
                Bitmap.drawPointWithOffset(batch,sampledPoints.get(i).x,sampledPoints.get(i).y,cameraOrigin, ColorRGBA.debugColor);
            }
        }
    }



    public static float[] parseSpeeds(DictionaryKeyValue<String, String> attrs) {
        // Parses the raw "attributes" string again; "speed" holds a comma-separated list of
        // floats.
        String speedsStrings = Utility.toDictionary(Utility.split(attrs.get("attributes"), ";"), "=").get("speed");
        if (speedsStrings == null) {
            return null;
        }
        return Utility.parseFloats(Utility.split(speedsStrings, ","));
    }

    /**
     * The indices are swapped and the velocity recomputed whether or not dir differs from the
     * current direction.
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
     * Flips the path only when the current segment runs against the given facing, judged by x for
     * left and right and by y for up and down. Any other string changes nothing.
     */
    public void reverseIfFacing(String facing) {
        if (facing.equalsIgnoreCase("left")) {
            if (vertices[toIndex][0] > vertices[fromIndex][0]) {
                owner.velocity = reverseDirection(); // If moving right
            }

        } else if (facing.equalsIgnoreCase("right")) {
            if (vertices[toIndex][0] < vertices[fromIndex][0]) {
                owner.velocity = reverseDirection(); // IF moving left
            }

        } else if(facing.equalsIgnoreCase("up")){
            if (vertices[toIndex][1] > vertices[fromIndex][1]) {
                owner.velocity = reverseDirection(); // IF moving down
            }

        }else if(facing.equalsIgnoreCase("down")){
            if (vertices[toIndex][1] < vertices[fromIndex][1]) {
                owner.velocity = reverseDirection(); // if moving up
            }
        }
    }

    /**
     * Returns one slot per edge. For each pair of consecutive indices (the last index pairs with
     * the first), it stores the index of a matching edge, in either orientation, at slot i %
     * edgeCount. Example: indices {0,1,2} with edges (0,1),(1,2) give [0,1]; the pair (2,0)
     * matches nothing and leaves slot 0 as it is. Slots with no match stay 0, and later matches
     * overwrite earlier ones.
     */
    public static int[] mapIndicesToSegments(int[] indices, float[][] edgesFromJson) {
        int[] result = new int[edgesFromJson.length];
        for (int i = 0; i < indices.length; i++) {
            for (int j = 0; j < edgesFromJson.length; j++) {
                // Float edge endpoints are compared exactly with int indices.
                if ((edgesFromJson[j][0] == indices[i] && edgesFromJson[j][1] == indices[(i + 1) % indices.length]) || (edgesFromJson[j][1] == indices[i] && edgesFromJson[j][0] == indices[(i + 1) % indices.length])) {
                    result[i % result.length] = j;
                }
            }
        }
        return result;
    }

    /**
     * The disposing flag stops re-entry while owner.release() runs and is cleared at the end, so a later
     * dispose runs again. vertices is left alone because copies share it.
     */
    public void dispose(){
        if(disposing)
            return;

        disposing = true;

        attributes = null;
        if(startPoint !=null){
            startPoint.deallocate();
        }
        startPoint = null;
        if(endPoint !=null){
            endPoint.deallocate();
        }
        endPoint = null;
        if(owner !=null){
            owner.release();
        }
        owner = null;
        if(segmentOffset!=null){
            segmentOffset.deallocate();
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
        // Only consecutive vertex pairs are sampled, so a looped path's closing segment is
        // skipped.
        for (int i = 0; i < vertices.length-1; i++) {
            float [] start = vertices[i];
            float [] end = vertices[i+1];
            float distance = Utility.distance( start[0], start[1], end[0], end[1] );
            // Samples fall at spacing, 2*spacing and so on, strictly before the segment's end. A
            // 300-unit segment at 141.42 spacing gives t = 0.471 and 0.943, so two points. A
            // zero-length segment gives t = Infinity and no samples. spacing must be positive or
            // the loop never ends.
            float t = spacing / distance;
            float sx, sy;
            float offset = 1;
            while (t < 1) {
                sx = start[0] * (1 - t) + end[0] * t;
                sy = start[1] * (1 - t) + end[1] * t;
                samples.add( new Point(sx, sy) );
                offset++;
                t = (spacing * offset) / distance;
            }
        }
        return  samples;
    }

    public int findNearestIndex(Entity entity,int nearestIndex){
        // If the list is empty, the index passed in is returned unchanged.
        int smallestDistanceIndex = nearestIndex;
        float smallestDistance = Float.MAX_VALUE;

        for (int i = 0; i < sampledPoints.size() ; i++) {
            float distance = Utility.distance(entity.position,sampledPoints.get(i));
            // Uses <=, so on a tie the later sample wins.
            if(distance <= smallestDistance){
                smallestDistance = distance;
                smallestDistanceIndex = i;
            }
        }
        this.nearestIndex=smallestDistanceIndex;
        return smallestDistanceIndex;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Point> getSampledPoints() {
        return sampledPoints;
    }
}
