package CyleVel.com;

//atomic interaction involving individual shared property
interface IProperySlot {
  public Boolean set( Object credentials );	
}
