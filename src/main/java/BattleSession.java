/*
 * Keeps one player's game session: points, a list of owned units, a fixed set of nodes built from
 * GameConfig, win and loss counts, and a ranking of score records. load rebuilds nodes and units
 * from StorageUtil.saveData, while loadRanking, addScore and saveRanking move score records
 * between the records vector and StorageUtil.topScores. Units and nodes live in the vectors
 * unitList and nodeList, and each method that changes a vector refreshes the matching array,
 * unitArray or nodeArray, which getUnits, getNodes and the bonus queries read. The bonus queries
 * match units to a slot through StorageUtil.orderTable and each unit's equippedTo value, and
 * refreshSummary flattens the state into text fields and starts a SaveWorker.
 */
import java.util.Calendar;
import java.util.Vector;

public final class BattleSession {
    // 积分
    private int points;
    //存储单元ID，装备位置，状态
    private short[] unitIds;
    private short[] unitEquippedTo;
    private short[] unitStates;
    // 装备模式
    static byte STATE_NONE = -1;
    /**
     * Array copies of unitList and nodeList, replaced whole by rebuildUnitArray and
     * rebuildNodeArray; readers see changes to the vectors only after the matching rebuild.
     */
    private Unit[] unitArray;
    private Node[] nodeArray;
    
    private int[] typeTwoIndexes; //记录类型为2的单元
    /**
     * wins and losses are set only by load, setWins and setLosses; winRate is recomputed on each
     * getWinRate call.
     */
    private int wins;
    private int losses;
    private int winRate;
    // 序列化为字符串，存档用
    String pointsText = new StringBuffer().append(points).append("").toString();
    //单元ID
    String unitIdsText = "";
    //单元装备位置
    String unitEquippedToText = "";
    //单元状态
    String unitStatesText = "";
    
    /**
     * Comma-separated ids of active nodes, filled by refreshSummary.
     */
    String nodeLabelsText = "";

    /**
     * Builds count rows where row r holds the consecutive pair 2r and 2r+1; for count 3 the table
     * is {0,1},{2,3},{4,5}.
     */
    private static int[][] buildPairTable(int base, int count) {
        int[][] pairs = new int[count][2];
        int offset = 0;
        for (int row = 0; row < count; row++) {
            pairs[row][0] = offset;
            pairs[row][1] = offset + 1;
            offset += 2;
        }
        return pairs;
    }

    static byte STATE_IDLE = 0;
    static byte STATE_ACTIVE = 1;
    static byte STATE_LOCKED = 2;
    /**
     * Rebuilt on every load from GameConfig.unitCount; load looks up row id - 1, so unit id 1 gets
     * the pair 0 and 1.
     */
    public static int[][] pairTable;
    
    /**
     * unitList is the ordered unit list the mutators work on; indexes passed to removeUnit,
     * moveUnit and unequipUnit are positions in it, and those positions shift after removeUnit and
     * sortUnits.
     */
    private Vector unitList;
    private Vector nodeList;

    private Vector records = new Vector();

    /**
     * Returns true only when save data was read and every field parsed. Nodes are rebuilt first so
     * linkNodes has a nodeList to mark, and unitList is reset, so calling load again discards
     * units already held.
     */
    public final boolean load() {
        unitList = new Vector();
        // 初始化所有单元
        pairTable = buildPairTable(0, GameConfig.unitCount);
        buildNodes(); // 构建所有节点
        // 读取存档数据
        if (StorageUtil.readSaveData() != null) {
            try {
                points = Integer.parseInt(StorageUtil.saveData[0]);
                String idsText = StorageUtil.saveData[1];
                String equippedToText = StorageUtil.saveData[2];
                String statesText = StorageUtil.saveData[3];
                String activeText = StorageUtil.saveData[4];
                // An empty ids text leaves unitList empty and skips parsing the equipped-to and
                // state texts.
                if (!"".equals(idsText)) {
                    unitIds = StorageUtil.parseShorts(idsText);
                    // The equipped-to and state fields are parallel to ids and need at least as many
                    // entries.
                    unitEquippedTo = StorageUtil.parseShorts(equippedToText);
                    unitStates = StorageUtil.parseShorts(statesText);

                    // 反序列化单元状态
                    for (int i = 0; i < unitIds.length; i++) {
                        short id = unitIds[i];
                        short equippedTo = unitEquippedTo[i];
                        short state = unitStates[i];
                        unitList.addElement(new Unit(
                                id,
                                pairTable[id - 1][0],
                                pairTable[id - 1][1],
                                GameConfig.unitNames[id - 1],
                                equippedTo,
                                state
                        ));
                    }
                    rebuildUnitArray();

                }
                if (!"".equals(activeText)) {
                    activeNodeIds = StorageUtil.parseShorts(activeText);
                }
                //添加战绩记录，如果有战绩记录的话
                if (!"".equals(StorageUtil.saveData[5])) {
                	wins = Integer.parseInt(StorageUtil.saveData[5]);
                }
                // An empty wins or losses slot leaves that count at its current value rather than
                // resetting it.
                if (!"".equals(StorageUtil.saveData[6])) {
                	losses = Integer.parseInt(StorageUtil.saveData[6]);
                }
                // linkNodes runs on success and on failure, so active nodes are marked and
                // nodeArray is built either way. Units parsed before an exception are kept in
                // unitArray.
                linkNodes();
                return true;
            } catch (Exception ex) {
                rebuildUnitArray();
                linkNodes();

                return false;
            }		
        } else {
        	// With no save read, no units are added, so unitArray becomes empty; active node ids
        	// still come from slot 4 of saveData when it is not empty.
        	String activeNodesText = StorageUtil.saveData[4];

            rebuildUnitArray();
            // 反序列化节点激活状态
            if (!"".equals(activeNodesText)) {
                activeNodeIds = StorageUtil.parseShorts(activeNodesText);
            }
            linkNodes();
        	return false;
        }
    }

    /**
     * Replaces records with the stored top list; returns false if readTopList fails, leaving
     * records empty.
     */
    public final boolean loadRanking() {
    	// 加载排行榜数据
    	records = new Vector();
    	if (StorageUtil.readTopList()) {
    		for (byte idx = 0; idx < StorageUtil.topScores.length; idx++) {
    			// "-1" marks an empty slot in topScores; each other entry is parsed into ints and
    			// wrapped in a ScoreRecord.
    			if (!"-1".equals(StorageUtil.topScores[idx])) {
    				System.out.println(new StringBuffer().append("Common.TDRESTOPLIST[i]=").append(StorageUtil.topScores[idx]).toString());
    				int[] values = StorageUtil.parseInts(StorageUtil.topScores[idx]);
    				records.addElement(new ScoreRecord(values));
    			}
    		}	
    	} else {
    		return false;
    	}
    	return true;
    }
    
    
    /**
     * Each matched record is removed from records as it is placed, so a record is not placed
     * twice. Only the first ten sorted entries with a label are written; later slots keep their
     * old values. Afterwards records holds the sorted list.
     */
    private void saveRanking() {
        if (records != null) {
            // 提前准备数据
            int[] scores = new int[records.size()];
            for (byte i = 0; i < records.size(); i++) {
                ScoreRecord record = (ScoreRecord) records.elementAt(i);
                scores[i] = record.getScore();
            }
            // 按积分排序
            int[] topScores = StorageUtil.sortDescending(scores, 2);
            // 按排序后的积分重新排列记录
            Vector sorted = new Vector();
            for (byte i = 0; i < topScores.length; i++) {
                // Matching is by score value alone, so among records with equal scores the one
                // found first is placed first.
                for (byte j = 0; j < records.size(); j++) {
                    ScoreRecord record;
                    record = (ScoreRecord) records.elementAt(j);
                    if (record.getScore() == topScores[i]) {
                        sorted.addElement(record);
                        records.removeElementAt(j);
                    }
                }
            }
            records = sorted;
        	// 前10名写回排行榜
        	
            for (byte i = 0; i < sorted.size(); i++) {
                ScoreRecord record;
                record = (ScoreRecord) sorted.elementAt(i);
                if (record.serialize() != null && i < StorageUtil.topScores.length) {
                    StorageUtil.topScores[i] = record.serialize();
                }
            }       	
        }
        // writeTopList runs even when records is null, writing topScores unchanged.
        StorageUtil.writeTopList();
    }
    // 积分排行
    public final void addScore(int score, int extra) {
        if (score <= 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // 获取当前时间
        int[] fields = new int[7];
        fields[0] = calendar.get(Calendar.YEAR);
        fields[1] = calendar.get(Calendar.MONTH) + 1;
        fields[2] = calendar.get(Calendar.DATE);
        fields[3] = calendar.get(Calendar.HOUR_OF_DAY);
        fields[4] = calendar.get(Calendar.MINUTE);
        fields[5] = score;
        fields[6] = extra;
        ScoreRecord record = new ScoreRecord(fields);
        records.addElement(record);
        // 输出到控制台
        System.out.println(new StringBuffer().append("保存的分数=").append(fields[5]).toString());
        saveRanking();
    }
    /**
     * Copies unitList into a fresh array in the same order; each method that changes unitList
     * calls this so getUnits and the bonus queries see the change. System.gc is only a hint to the
     * runtime.
     */
    private void rebuildUnitArray() {
        unitArray = null;
        unitArray = new Unit[unitList.size()];
        for (int i = 0; i < unitArray.length; i++) {
            unitArray[i] = (Unit) unitList.elementAt(i);
        }
        System.gc();
    }
    // 移除单元
    public final void removeUnit(int i) {
        Unit unit;
        unit = (Unit) unitList.elementAt(i);
        points += unit.getCost();
        unitList.removeElementAt(i);
        rebuildUnitArray();
    }
    // 装备单元到节点，先卸下同位置的旧单元
    public final void moveUnit(int node, byte kind, int index, byte state) {
        Unit unit;
        for (int j = 0; j < unitList.size(); j++) {
            Unit oldUnit;
            oldUnit = (Unit) unitList.elementAt(j);
            if (oldUnit.getEquippedTo() == node && oldUnit.getKind() == kind) {
                if (kind != 0) {
                    oldUnit.setEquippedTo(STATE_NONE);
                    oldUnit.setMode(STATE_NONE);
                    break;
                }
                if (oldUnit.getState() == state) {
                    oldUnit.setEquippedTo(STATE_NONE);
                    oldUnit.setMode(STATE_NONE);
                    break;
                }
            }
        }
        unit = (Unit) unitList.elementAt(index);
        // The mode records which kind placed the unit: 3 gives IDLE, 1 gives ACTIVE, and 0 gives
        // LOCKED plus the given state. Any other kind leaves the unit unchanged, though the loop
        // above may already have freed an old unit.
        if (kind == 3) {
            unit.setEquippedTo(node);
            unit.setMode(STATE_IDLE);
        } else if (kind == 1) {
            unit.setEquippedTo(node);
            unit.setMode(STATE_ACTIVE);
        } else if (kind == 0) {
            unit.setEquippedTo(node);
            unit.setState(state);
            unit.setMode(STATE_LOCKED);
        } else {
            System.out.println("装备卷轴？");
        }
        rebuildUnitArray();
    }

    /**
     * Sets placement, mode and state all to -1, returning the unit to the unplaced units that
     * sortUnits groups by kind.
     */
    public final void unequipUnit(int i) {
        Unit unit;
        unit = (Unit) unitList.elementAt(i);
        unit.setEquippedTo(STATE_NONE);
        unit.setMode(STATE_NONE);
        unit.setState(-1);
        rebuildUnitArray();
    }

    /**
     * Returns the internal array itself; a later rebuild creates a new array rather than changing
     * this one.
     */
    public final Unit[] getUnits() {
        return unitArray;
    }
    // 获取装备样式
    public final int getEquipStyle(int i) {
        int style = 0;
        if (unitArray != null) {
            for (int j = 0; j < unitArray.length; j++) {
                if (StorageUtil.orderTable[i] == unitArray[j].getEquippedTo()) {
                    if (unitArray[j].getMode() == STATE_IDLE) {
                        if (unitArray[j].getKind() == 3) {
                            style = unitArray[j].getStyle();
                        }
                    }
                }
            }
        }
        System.out.println(new StringBuffer().append("装备样式=").append(style).toString());
        return style;
    }
    //获取攻击属性
    public final int getAttackBonus(int i) {
        int bonus = 0;
        if (unitArray != null) {
            for (int j = 0; j < unitArray.length; j++) {
                if (StorageUtil.orderTable[i] == unitArray[j].getEquippedTo()) {
                    if (unitArray[j].getMode() == STATE_IDLE) {
                        if (unitArray[j].getAttack() != -1) {
                            bonus += unitArray[j].getAttack();
                        }
                    } else if (unitArray[j].getMode() == STATE_ACTIVE) {
                        if (unitArray[j].getAttack() != -1) {
                            bonus += unitArray[j].getAttack();
                        }
                    } else if (unitArray[j].getMode() == STATE_LOCKED) {
                        if (unitArray[j].getState() == 0) {
                            if (unitArray[j].getAttack() != -1) {
                                bonus += unitArray[j].getAttack();
                            }
                        } else {
                            if (unitArray[j].getAttack() != -1) {
                                bonus += unitArray[j].getAttack();
                            }
                        }
                    }
                }
            }
        }
        System.out.println(new StringBuffer().append("攻击加成：").append(bonus).toString());
        return bonus;
    }

    /**
     * Unlike attack and stamina, rage is not summed: each matching unit with a rage other than -1
     * overwrites the result, so the last one in unitArray decides. Matching rages 4 then 6 give 6.
     */
    public final int getRageBonus(int i) {
        byte rage = 0;
        if (unitArray != null) {
            for (int j = 0; j < unitArray.length; j++) {
                if (StorageUtil.orderTable[i] == unitArray[j].getEquippedTo()) {
                    if (unitArray[j].getMode() == STATE_IDLE) {
                        if (unitArray[j].getRage() != -1) {
                            rage = unitArray[j].getRage();
                        }
                    } else if (unitArray[j].getMode() == STATE_ACTIVE) {
                        if (unitArray[j].getRage() != -1) {
                            rage = unitArray[j].getRage();
                        }
                    } else if (unitArray[j].getMode() == STATE_LOCKED) {
                        if (unitArray[j].getState() == 0) {
                            if (unitArray[j].getRage() != -1) {
                                rage = unitArray[j].getRage();
                            }
                        } else {
                            if (unitArray[j].getRage() != -1) {
                                rage = unitArray[j].getRage();
                            }
                        }
                    }
                }
            }
        }
        System.out.println(new StringBuffer().append("怒气加成：").append(rage).toString());
        return rage;
    }

    /**
     * Collects the frame value of each matching unit, skipping -1, and returns the smallest, or 0
     * when none match. Values pass through strings and back to int before sorting.
     */
    public final int getRageFrames(int i) {
        int frames = 0;
        Vector frameList = new Vector();
        if (unitArray != null) {
            for (int j = 0; j < unitArray.length; j++) {
                if (StorageUtil.orderTable[i] == unitArray[j].getEquippedTo()) {
                    if (unitArray[j].getMode() == STATE_IDLE) {
                        if (unitArray[j].getFrames() != -1) {
                            frameList.addElement(new StringBuffer().append(unitArray[j].getFrames()).append("").toString());
                        }
                    } else if (unitArray[j].getMode() == STATE_ACTIVE) {
                        if (unitArray[j].getFrames() != -1) {
                            frameList.addElement(new StringBuffer().append(unitArray[j].getFrames()).append("").toString());
                        }
                    } else if (unitArray[j].getMode() == STATE_LOCKED) {
                        if (unitArray[j].getState() == 0) {
                            if (unitArray[j].getFrames() != -1) {
                                frameList.addElement(new StringBuffer().append(unitArray[j].getFrames()).append("").toString());
                            }
                        } else {
                            if (unitArray[j].getFrames() != -1) {
                                frameList.addElement(new StringBuffer().append(unitArray[j].getFrames()).append("").toString());
                            }
                        }
                    }
                }
            }
        }
        int[] frameValues = new int[frameList.size()];
        
        for (int j = 0; j < frameList.size(); j++) {
            frameValues[j] = Integer.parseInt((String) frameList.elementAt(j));
        }
        // Bubble sort ascending so index 0 holds the minimum; frames 7, 3 and 5 sort to 3, 5, 7
        // and return 3.
        for (int j = 0; j < frameValues.length; j++) {
            for (int k = 0; k < frameValues.length - j - 1; k++) {
                //升序排序，取最小帧数
                if (frameValues[k] > frameValues[k + 1]) {
                    int temp;
                    temp = frameValues[k];
                    frameValues[k] = frameValues[k + 1];
                    frameValues[k + 1] = temp;
                }
            }
        }
        if (frameValues.length > 0) {
            frames = frameValues[0];
        }
        System.out.println(new StringBuffer().append("怒气帧数：").append(frames).toString());
        return frames;
    }

    /**
     * Sums stamina the same way getAttackBonus sums attack: same slot match, same three modes, -1
     * skipped, and LOCKED units count whatever their state.
     */
    public final int getStaminaBonus(int i) {
        int bonus = 0;
        if (unitArray != null) {
            for (int j = 0; j < unitArray.length; j++) {
                if (StorageUtil.orderTable[i] == unitArray[j].getEquippedTo()) {
                    if (unitArray[j].getMode() == STATE_IDLE) {
                        if (unitArray[j].getStamina() != -1) {
                            bonus += unitArray[j].getStamina();
                        }
                    } else if (unitArray[j].getMode() == STATE_ACTIVE) {
                        if (unitArray[j].getStamina() != -1) {
                            bonus += unitArray[j].getStamina();
                        }
                    } else if (unitArray[j].getMode() == STATE_LOCKED) {
                        if (unitArray[j].getState() == 0) {
                            if (unitArray[j].getStamina() != -1) {
                                bonus += unitArray[j].getStamina();
                            }
                        } else {
                            if (unitArray[j].getStamina() != -1) {
                                bonus += unitArray[j].getStamina();
                            }
                        }
                    }
                }
            }
        }
        System.out.println(new StringBuffer().append("体力加成：").append(bonus).toString());
        return bonus;
    }

    /**
     * Rebuilds the text fields from unitArray and nodeArray, then starts a SaveWorker thread given
     * this session. The three unit texts list one entry per unit in unitArray order, so they stay
     * parallel by position; units 3 and 7 give unitIdsText "3,7".
     */
    public final void refreshSummary() {
        pointsText = new StringBuffer().append(points).append("").toString();
        unitIdsText = "";
        unitEquippedToText = "";
        unitStatesText = "";
        nodeLabelsText = "";
        if (unitArray != null) {
            for (int i = 0; i < unitArray.length; i++) {
                unitIdsText = new StringBuffer().append(unitIdsText).append(unitArray[i].getUnitId()).append(",").toString();
                unitEquippedToText = new StringBuffer().append(unitEquippedToText).append(unitArray[i].getEquippedTo()).append(",").toString();
                unitStatesText = new StringBuffer().append(unitStatesText).append(unitArray[i].getState()).append(",").toString();
            }
            // Drop the trailing comma; an empty list stays "".
            if (unitIdsText.length() > 0) {
                unitIdsText = unitIdsText.substring(0, unitIdsText.length() - 1);
            }
            if (unitEquippedToText.length() > 0) {
                unitEquippedToText = unitEquippedToText.substring(0, unitEquippedToText.length() - 1);
            }
            if (unitStatesText.length() > 0) {
                unitStatesText = unitStatesText.substring(0, unitStatesText.length() - 1);
            }
            // Node ids are collected only when unitArray is set, so without a unit array
            // nodeLabelsText stays "".
            if (nodeArray != null) {
                for (int j = 0; j < nodeArray.length; j++) {
                    if (nodeArray[j].isActive()) {
                        nodeLabelsText = new StringBuffer().append(nodeLabelsText).append(nodeArray[j].getId()).append(",").toString();
                    }
                }
            }
            if (nodeLabelsText.length() > 0) {
                nodeLabelsText = nodeLabelsText.substring(0, nodeLabelsText.length() - 1);
            }
        }
        new SaveWorker(this).start();
        
    }
    /**
     * Static pass-through to StorageUtil.updateSaveData.
     */
    public static void saveUser(String[] fields) {
        StorageUtil.updateSaveData(fields);
        System.out.println("SaveUser");	
    }

    /**
     * Returns three rows of {index in unitList, id}, with index -1 when no unit has the id and the
     * last match winning on duplicates. ids must hold at most three entries, since a fourth would
     * index past the result; rows past ids.length stay {0,0}. Example: ids {4,9} with unit 4 at
     * index 2 give {2,4},{-1,9},{0,0}.
     */
    public final int[][] findUnitIndexes(int[] ids) {
        int[][] result = new int[3][2];
        for (byte i = 0; i < ids.length; i++) {
            result[i][0] = -1;
            result[i][1] = ids[i];
            for (int j = 0; j < unitList.size(); j++) {
                Unit unit;
                unit = (Unit) unitList.elementAt(j);
                if (unit.getUnitId() == ids[i]) {
                    result[i][0] = j;
                }
            }
        }
        return result;
    }

    /**
     * Makes two passes over unitList: the first counts kind-2 units to size the array, and the
     * second stores their positions. Those positions hold only until unitList is reordered or
     * shrunk.
     */
    public final void collectTypeTwoIndexes() {
        int count = 0;
        for (int i = 0; i < unitList.size(); i++) {
            Unit unit;
            unit = (Unit) unitList.elementAt(i);
            if (unit.getKind() == 2) {
                count++;
            }
        }
        typeTwoIndexes = new int[count];
        int index = 0;
        for (int j = 0; j < unitList.size(); j++) {
            Unit unit;
            unit = (Unit) unitList.elementAt(j);
            if (unit.getKind() == 2) {
                typeTwoIndexes[index] = j;
                index++;
            }
        }
    }

    /**
     * Reorders unitList into groups, keeping the original order inside each group: placed units
     * first, then unplaced units whose group equals i, then kinds 1, 0, 3 and 2, then the rest.
     * The if chain gives placement priority over group, and group over kind.
     */
    public final void sortUnits(int i) {
        Vector equipped = new Vector();
        Vector matching = new Vector();
        Vector kind3 = new Vector();
        Vector kind1 = new Vector();
        Vector kind0 = new Vector();
        Vector kind2 = new Vector();
        Vector others = new Vector();
        for (int j = 0; j < unitList.size(); j++) {
            Unit unit;
            unit = (Unit) unitList.elementAt(j);
            if (unit.getEquippedTo() != STATE_NONE) {
                equipped.addElement(unit);
            } else if (unit.getGroup() == i) {
                matching.addElement(unit);
            } else if (unit.getKind() == 3) {
                kind3.addElement(unit);
            } else if (unit.getKind() == 1) {
                kind1.addElement(unit);
            } else if (unit.getKind() == 0) {
                kind0.addElement(unit);
            } else if (unit.getKind() == 2) {
                kind2.addElement(unit);
            } else {
                others.addElement(unit);
            }
        }
        // The append order differs from the if chain: kind 3 is tested before kind 1 but appended
        // after kind 0.
        unitList.removeAllElements();
        for (int j = 0; j < equipped.size(); j++) {
            unitList.addElement(equipped.elementAt(j));
        }
        for (int j = 0; j < matching.size(); j++) {
            unitList.addElement(matching.elementAt(j));
        }
        for (int j = 0; j < kind1.size(); j++) {
            unitList.addElement(kind1.elementAt(j));
        }
        for (int j = 0; j < kind0.size(); j++) {
            unitList.addElement(kind0.elementAt(j));
        }
        for (int j = 0; j < kind3.size(); j++) {
            unitList.addElement(kind3.elementAt(j));
        }
        for (int j = 0; j < kind2.size(); j++) {
            unitList.addElement(kind2.elementAt(j));
        }
        for (int j = 0; j < others.size(); j++) {
            unitList.addElement(others.elementAt(j));
        }
        rebuildUnitArray();
    }

    /**
     * Creates one Node per GameConfig.nodeDefs entry and hands out consecutive numbers from a
     * counter starting at 57. Each node takes the next number as its index, the one after as its
     * label index, then one number per slot for slot counts 1 to 4; other counts get no slot
     * numbers. A first node with two slots gets index 58, label 59 and slots 60 and 61, and the
     * next node starts at 62.
     */
    private void buildNodes() {
        nodeList = new Vector();
        // 初始化节点
        for (int i = 0; i < GameConfig.nodeCount; i++) {
            nodeList.addElement(new Node(GameConfig.nodeDefs[i]));
        }
        int slot = 57;
        // 构建槽位系统
        for (int n = 0; n < nodeList.size(); n++) {
            Node node;
            node = (Node) nodeList.elementAt(n);
            node.setIndex(++slot);
            slot++;
            node.setLabelIndex(slot);
            if (node.getSlotCount() == 1) {
                slot++;
                node.setSlot1(slot);
            } else if (node.getSlotCount() == 2) {
                slot++;
                node.setSlot1(slot);
                slot++;
                node.setSlot2(slot);
            } else if (node.getSlotCount() == 3) {
                slot++;
                node.setSlot1(slot);
                slot++;
                node.setSlot2(slot);
                slot++;
                node.setSlot3(slot);
            } else if (node.getSlotCount() == 4) {
                slot++;
                node.setSlot1(slot);
                slot++;
                node.setSlot2(slot);
                slot++;
                node.setSlot3(slot);
                slot++;
                node.setSlot4(slot);
            }
        }
    }

    /**
     * Ids of nodes to mark active, parsed from save slot 4 by load; null when that slot was empty.
     */
    private short[] activeNodeIds;

    /**
     * Marks each node whose id appears in activeNodeIds, then calls link on every node with the
     * full list, so marking comes before linking; a duplicate id just marks a node twice. Ends by
     * refreshing nodeArray.
     */
    private void linkNodes() {
        // 链接激活节点
        if (activeNodeIds != null) {
            for (int i = 0; i < activeNodeIds.length; i++) {
                for (int j = 0; j < nodeList.size(); j++) {
                    Node node;
                    node = (Node) nodeList.elementAt(j);
                    if (node.getId() == activeNodeIds[i]) {
                        node.setActive(true);
                    }
                }
            }
        }

        for (int i = 0; i < nodeList.size(); i++) {
            Node node;
            node = (Node) nodeList.elementAt(i);
            node.link(nodeList);
        }
        rebuildNodeArray();
    }

    private void rebuildNodeArray() {
        nodeArray = null;
        nodeArray = new Node[nodeList.size()];
        for (int i = 0; i < nodeArray.length; i++) {
            nodeArray[i] = (Node) nodeList.elementAt(i);
        }
        System.gc();
    }

    // 节点激活

    public final void activateNode(int i) {
        // Activates each node whose id equals i: it turns active, a copy of the unit from
        // createUnit is added, and its reward is added to points before applyReward is called. All
        // nodes are then relinked, both arrays are rebuilt and refreshSummary starts a save, even
        // when no node matched.
        for (int j = 0; j < nodeList.size(); j++) {
            Node node;
            node = (Node) nodeList.elementAt(j);
            if (node.getId() == i) {
                node.setActive(true);
                Unit unit = node.createUnit();
                unitList.addElement(new Unit(unit));
                rebuildUnitArray();

                points += node.getReward();
                node.applyReward();
            }
        }
        for (int j = 0; j < nodeList.size(); j++) {
            Node node;
            node = (Node) nodeList.elementAt(j);
            node.link(nodeList);
        }
        rebuildNodeArray();
        rebuildUnitArray();
        refreshSummary();
    }

    /**
     * Returns the internal node array, which is replaced on each rebuild.
     */
    public final Node[] getNodes() {
        return nodeArray;
    }

    public final int getLosses() {
        return losses;
    }

    public final void setLosses(int count) {
        losses = count;
    }

    /**
     * Integer percent, truncated: 2 wins and 1 loss give 200 / 3 = 66; with no games the rate is 0
     * instead of dividing by zero.
     */
    public final int getWinRate() {
        if (wins + losses > 0) {
            winRate = wins * 100 / (wins + losses);
        } else {
            winRate = 0;
        }
        return winRate;
    }

    public final int getWins() {
        return wins;
    }

    public final void setWins(int count) {
        wins = count;
    }

    /**
     * Returns the live vector; saveRanking replaces it with a new sorted one, so a reference taken
     * earlier stops following later changes.
     */
    public final Vector getRecords() {
        return records;
    }
    
}
