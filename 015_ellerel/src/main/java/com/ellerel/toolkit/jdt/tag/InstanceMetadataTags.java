/*
 * Builds a map of instance metadata keyed by tag code from a DICOM object, and reads such a map
 * back from JSON. The single-argument DicomObject overload converts the object into a flat tag
 * list with DicomTags2JsonConverter, picks out a fixed set of tags by code, normalises their
 * values or appends default entries, then turns the list into a map through TagUtils. The two
 * other overloads call it first and then add a "TAG-CODE-CALCULATED" entry holding one ListItem of
 * derived values. getFromStream does the reverse: it deserializes with Jackson and rebuilds nested
 * sequence items, which Jackson returns as plain maps.
 */
package com.ellerel.toolkit.jdt.tag;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.toolkit.jdt.image.ImageUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.model.DicomImages;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InstanceMetadataTags {
	/**
     * Gets instance metadata tags.
     *
     * @param dcm dicom object.
     * @param dicomImages dicom images.
     * @return map with property tag code as key and DicomTag object as value.
     */
    public static Map<String, DicomTag> getInstanceMetadataTags(DicomObject dcm, DicomImages dicomImages) throws Exception {
    	// The SUV factor below is computed from this finished map, so the map must be built first.
    	Map<String, DicomTag> ret = getInstanceMetadataTags(dcm);
    	
        DicomTag minMaxValues = new DicomTag("TAG_CODE_MIN_MAX_VALUES");
        // Adds one [min, max] pair per image, in getCustomDicomImages order, looked up by frame
        // id: two images give [[min0, max0], [min1, max1]].
        for (int i = 0; i < dicomImages.getCustomDicomImages().size(); i++) {
            CustomDicomImage dicomImage = (CustomDicomImage) dicomImages.getCustomDicomImages().get(i);
            List<Integer> values = new ArrayList<Integer>(2);
            values.add(ImageUtils.getMinPixelValue(dicomImages, dicomImage.getFrameId()));
            values.add(ImageUtils.getMaxPixelValue(dicomImages, dicomImage.getFrameId()));
            minMaxValues.getValues().add(values);
        }
        
        ListItem listItem = new ListItem();

        DicomTag dicomTag = new DicomTag("TAG-CODE-CALCULATED");
        dicomTag.getValues().add(listItem);
        
        listItem.getValues().add(new DicomTag("TAG-CODE-SUV-BW-SCALE-FACTOR", Collections.singletonList(SuvBwScaleFactor.getSuvBwScaleFactor(ret))));
        listItem.getValues().add(minMaxValues);
        
        // put replaces any entry already stored under this key.
        ret.put("TAG-CODE-CALCULATED", dicomTag);
        
    	return ret;
    }
    
    /**
     * Gets instance metadata tags.
     *
     * @param dcm dicom object.
     * @return map with property tag code as key and DicomTag object as value.
     */
    public static Map<String, DicomTag> getInstanceMetadataTags(DicomObject dcm) throws Exception {
        DicomTag pixelSpacing = null;
        DicomTag imagerPixelSpacing = null;
        DicomTag nominalScannedPixelSpacing = null;
        DicomTag transferSyntax = null;
        DicomTag voiLutFunction = null;
        DicomTag voiLutSequence = null;
        DicomTag colorLookupTableDescriptor = null;
        DicomTag numberOfFrames = null;
        DicomTag colorLutRedData = null;
        DicomTag colorLutGreenData = null;
        DicomTag colorLutBlueData = null;
        DicomTags2JsonConverter converter = new DicomTags2JsonConverter();
        List<DicomTag> dicomTags = converter.getTagsAsList(dcm);

        // Only top-level tags are scanned, so tags inside sequence items stay in their ListItem
        // lists. If a code occurs twice, the later entry wins because each match overwrites the
        // variable.
        for (DicomTag dicomTag : dicomTags) {
            if ("00280030".equals(dicomTag.getTagCode())) {
                pixelSpacing = dicomTag;
            } else if ("00181164".equals(dicomTag.getTagCode())) {
                imagerPixelSpacing = dicomTag;
            } else if ("00182010".equals(dicomTag.getTagCode())) {
                nominalScannedPixelSpacing = dicomTag;
            } else if ("00020010".equals(dicomTag.getTagCode())) {
                transferSyntax = dicomTag;
            } else if ("00281056".equals(dicomTag.getTagCode())) {
                voiLutFunction = dicomTag;
            } else if ("00283010".equals(dicomTag.getTagCode())) {
                voiLutSequence = dicomTag;
            } else if ("00281101".equals(dicomTag.getTagCode())) {
                colorLookupTableDescriptor = dicomTag;
            } else if ("00280008".equals(dicomTag.getTagCode())) {
                numberOfFrames = dicomTag;
            } else if ("00281201".equals(dicomTag.getTagCode())) {
                colorLutRedData = dicomTag;
            } else if ("00281202".equals(dicomTag.getTagCode())) {
                colorLutGreenData = dicomTag;
            } else if ("00281203".equals(dicomTag.getTagCode())) {
                colorLutBlueData = dicomTag;
            }
        }

        // The fixes run after the scan loop, so the ones that append to dicomTags never change the
        // list while it is being iterated; appended defaults land at the end of the list.
        fixTransferSytax(dicomTags, transferSyntax);
        fixPixelSpacing(dicomTags, pixelSpacing, imagerPixelSpacing, nominalScannedPixelSpacing);
        fixVoiLutFunction(voiLutFunction);
        fixVoiLutSequence(voiLutSequence);
        fixColorLookupTableDescriptor(colorLookupTableDescriptor);
        fixNumberOfFrames(dicomTags, numberOfFrames);
        fixColorLutData(colorLutRedData);
        fixColorLutData(colorLutGreenData);
        fixColorLutData(colorLutBlueData);
        
        return TagUtils.toMap(dicomTags);
    }
    
    /**
     * Gets instance metadata tags.
     *
     * @param dcm custom dicom object.
     * @return map with property tag code as key and DicomTag object as value.
     */
    public static Map<String, DicomTag> getInstanceMetadataTags(CustomDicomObject dcm) throws Exception {
    	Map<String, DicomTag> ret = getInstanceMetadataTags(dcm.getDicomObject());
        	
        DicomTag dicomTag = new DicomTag("TAG-CODE-CALCULATED");	
        ListItem listItem = new ListItem();
    	dicomTag.getValues().add(listItem);
    	
    	// Both values are wrapped as Long in single-element lists.
    	listItem.getValues().add(new DicomTag("TAG-CODE-PIXEL-DATA-LENGTH", Collections.singletonList(Long.valueOf(dcm.getPixelDataLength()))));
    	listItem.getValues().add(new DicomTag("TAG-CODE-PIXEL-DATA-OFFSET", Collections.singletonList(Long.valueOf(dcm.getPixelDataOffset()))));
    	
        ret.put("TAG-CODE-CALCULATED", dicomTag);
        
    	return ret;
    }

    public static Map<String, DicomTag> getFromFile(File file) throws IOException {
        Map<String, DicomTag> map = null;
        // try-with-resources closes the file stream whether parsing succeeds or throws.
        try (InputStream inputStream = new FileInputStream(file)) {
            map = getFromStream(inputStream);
        }
        return map;
    }

    public static Map<String, DicomTag> getFromStream(InputStream inputStream) throws IOException {
        Map<String, DicomTag> map = null;
        ObjectMapper objectMapper = new ObjectMapper();
 
        // LinkedHashMap keeps the key order of the JSON input.
        TypeReference<LinkedHashMap<String, DicomTag>> typeReference = new TypeReference<LinkedHashMap<String, DicomTag>>() {};
        map = objectMapper.readValue(inputStream, typeReference);
        
    	// Only these five keys get their nested items rebuilt; any other tag keeps the raw values
    	// Jackson produced.
    	fixTagAfterDeserialization(map, "00283010");
    	fixTagAfterDeserialization(map, "00186011");
    	fixTagAfterDeserialization(map, "0040A730");
    	fixTagAfterDeserialization(map, "0040A043");
    	fixTagAfterDeserialization(map, "TAG-CODE-CALCULATED");
    	
        return map;
    }
    
    private static void fixVoiLutFunction(DicomTag voiLutFunction) {
        // get(0) requires at least one value. A byte-array value is replaced by a single trimmed
        // String.
        if (voiLutFunction != null && voiLutFunction.getValues().get(0) instanceof byte[]) {
            String s = new String(voiLutFunction.getBytes()).trim();
            voiLutFunction.getValues().clear();
            voiLutFunction.getValues().add(s);
        }
    }

    private static void fixVoiLutSequence(DicomTag voiLutSequence) {
        if (voiLutSequence != null) {
        	for (int i = 0; i < voiLutSequence.getValues().size(); i++) {
        		// Each value of this tag is expected to be a ListItem, as the converter builds
        		// them; the item index i is used for the default name.
        		ListItem listItem = (ListItem) voiLutSequence.getValues().get(i);
        		List<DicomTag> tags = listItem.getValues();
        		
        		boolean hasNameTag = false;
        		
        		for (DicomTag dicomTag: tags) {
        			if ("00283002".equals(dicomTag.getTagCode())) {
	        			for (int j = 0; j < dicomTag.getValues().size(); j++) {
	        	            Object value =  dicomTag.getValues().get(j);
	        	            
	        	            // String values become Integer; Integer.valueOf throws
	        	            // NumberFormatException on non-numeric text, and that ends the whole
	        	            // getInstanceMetadataTags call.
	        	            if (value instanceof String) 
	        	            	dicomTag.getValues().set(j, Integer.valueOf((String) value));
	        			}
        			} else if ("00283003".equals(dicomTag.getTagCode())) {
        				hasNameTag = true;
        				
            			// An empty name gets "#" plus the item index, so the third item gets "#2".
            			if (dicomTag.getValues().size() == 0)
        	            	dicomTag.getValues().add("#" + i);
            		} else if ("00283006".equals(dicomTag.getTagCode())) {
            			List values = dicomTag.getValues();
            			
        	            // Expands the short array stored for this tag into one unsigned int per
        	            // entry, so (short) -1 becomes 65535 and a single array value turns into
        	            // one value per sample.
        	            if (values.get(0) instanceof short[]) {
        	            	short shorts[] = (short[]) values.remove(0);
        	            	
        	            	for (short i1: shorts) {
        	            		values.add(Short.toUnsignedInt(i1));
        	            	}
        	            }
            		}
        		}

        		// This runs after the inner loop has finished, because adding to tags while the
        		// for-each walks it would throw ConcurrentModificationException.
        		if (!hasNameTag) {
    				listItem.getValues().add(new DicomTag("00283003", Arrays.asList("#" + i)));
        		}
        	}
        }
    }

    private static void fixColorLookupTableDescriptor(DicomTag colorLookupTableDescriptor) {
    	if (colorLookupTableDescriptor != null) {
            for (int i = 0; i < colorLookupTableDescriptor.getValues().size(); i++) {
            	Object value =  colorLookupTableDescriptor.getValues().get(i);
            	
                if (value instanceof String) {
                	colorLookupTableDescriptor.getValues().set(i, Integer.valueOf((String) value));
                }
            }
    	}
    }
 
    private static void fixPixelSpacing(List<DicomTag> elements, DicomTag pixelSpacing, DicomTag imagerPixelSpacing, DicomTag nominalScannedPixelSpacing) {
        if (pixelSpacing != null) {
            // Only the value at index 2 is removed, so a three-value list becomes two.
            if (pixelSpacing.getValues().size() > 2) {
                pixelSpacing.getValues().remove(2);
            }
        } else if (imagerPixelSpacing != null) {
        	DicomTag dicomTag = new DicomTag("00280030", imagerPixelSpacing.getValues());
        	elements.add(dicomTag);
        } else if (nominalScannedPixelSpacing != null) {
        	DicomTag dicomTag = new DicomTag("00280030", nominalScannedPixelSpacing.getValues());
        	elements.add(dicomTag);
        } else {
        	DicomTag dicomTag = new DicomTag("00280030", Arrays.asList(0D, 0D));
        	elements.add(dicomTag);
        }
    }

    private static void fixTransferSytax(List<DicomTag> elements, DicomTag transferSyntax) {
        if (transferSyntax == null) {
            // A default is added only when no such tag was found at the top level.
            elements.add(new DicomTag("00020010", Arrays.asList("1.2.840.10008.1.2")));
        }
    }

    private static void fixNumberOfFrames(List<DicomTag> elements, DicomTag numberOfFrames) {
        if (numberOfFrames == null) {
            // A missing frame count defaults to a single Integer 1, named with the dictionary
            // description.
            elements.add(new DicomTag("00280008", DDict.getDescription(0x00280008), Collections.singletonList(new Integer(1))));
        }
    }

    private static void fixColorLutData(DicomTag colorLutData) {
        if (colorLutData != null) {
            // The shorts are read before clear(), since clearing first would leave nothing to
            // read; each is then stored as an unsigned int, so -32768 becomes 32768.
            short[] data = colorLutData.getShorts();
            
            colorLutData.getValues().clear();
            
            for (short i: data) {
            	colorLutData.getValues().add(Short.toUnsignedInt(i));
            }
        }
    }

    private static void fixTagAfterDeserialization(Map<String, DicomTag> map, String tagCode) {
    	DicomTag tag = map.get(tagCode);
    	
    	if (tag != null) {
    		fixTag(tag);
    	}
    }
    
    /**
     * Rebuilds a deserialized sequence tag. Each value must be a Map whose "values" entry is a
     * list of maps with "tagCode", "tagName" and "values"; other shapes fail with
     * ClassCastException or NullPointerException. Codes are upper-cased, and a nested tag whose
     * first value is a Map is rebuilt the same way. The new ListItem list replaces the tag's
     * values only at the end.
     */
    private static void fixTag(DicomTag tag) {
    	List<ListItem> listItems = new ArrayList<ListItem>();
    	
    	if (tag != null) {
    		for (Object o: tag.getValues()) {
    			listItems.add(new ListItem());
    			
    			List<Map> values = (List) ((Map) o).get("values");

    			for (Map value: values) {
    				DicomTag dicomTag1 = new DicomTag();
    				
    				dicomTag1.setTagCode(((String) value.get("tagCode")).toUpperCase());
    				dicomTag1.setTagName((String) value.get("tagName"));
    				dicomTag1.setValues((List) value.get("values"));
    				
    				if (dicomTag1.getValues().size() > 0 && dicomTag1.getValues().get(0) instanceof Map) {
    					fixTag(dicomTag1);
    				}
    				
    				// Each entry goes into the ListItem created for the current outer value o.
    				listItems.get(listItems.size() - 1).getValues().add(dicomTag1);
    			}
    		}
    		
    		tag.setValues(listItems);
    	}
    }
}
